package com.quabelor.xmobile.widget;

import android.app.Activity;
import android.content.Intent;

import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.applock.PasscodeManager;
import com.quabelor.xmobile.login.mvvm.LoginActivityMvvm;
import com.quabelor.xmobile.service.retrofit.NetworkHelper;
import com.quabelor.xmobile.service.retrofit.OrganizationConfigCache;
import com.quabelor.xmobile.sharedpreferences.AppLevelSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.utils.AccountLogoutUtil;

import org.threeten.bp.Instant;

/**
 * Implemented by activities that use ActivityPasscodeMixinState. The state casts its activity to
 * this interface to ask both questions.
 */
public interface ActivityPasscodeMixin
{
    /**
     * This method is used to specified in each Activity the decision whether it
     * requires passcode view or not.
     */
    boolean isPasscodeRequired();

    /**
     * This method gets called in Activity onResume. However for some activities
     * we want to refrain from recording the last activity time, so
     * in LoginActivity we'll return false, but in other activities, we'll return
     * true so that we record last active time.
     *
     * @return true if we can record the last active time when the Activity gets resumed,
     * false otherwise.
     */
    boolean shouldLockOnResume();

    /**
     * Per-activity passcode state. While a passcode prompt is showing, passcodePending is true. It
     * then suppresses further prompts, config refreshes and saving the active time on pause.
     */
    class ActivityPasscodeMixinState
    {
        private final Activity activity;
        private final NetworkHelper networkHelper;
        private final AppLevelSharedPreferencesManager appSharedPreferences;
        private final XSharedPreferencesManager userSharedPreferences;
        private final AccountLogoutUtil logoutUtil;
        private boolean passcodePending = false;
        private Instant lastActiveTime;

        public ActivityPasscodeMixinState(Activity activity,
                                          NetworkHelper networkHelper,
                                          AppLevelSharedPreferencesManager appSharedPreferences,
                                          XSharedPreferencesManager userSharedPreferences,
                                          AccountLogoutUtil logoutUtil) {
            this.activity = activity;
            this.networkHelper = networkHelper;
            this.appSharedPreferences = appSharedPreferences;
            this.userSharedPreferences = userSharedPreferences;
            this.logoutUtil = logoutUtil;
            // Every cast to ActivityPasscodeMixin below relies on this guard.
            if (!(activity instanceof ActivityPasscodeMixin))
            {
                throw new IllegalStateException("Activity must be an instance of ActivityPasscodeMixin.");
            }
        }

        /**
         * Returns true only for the two passcode request codes, so the activity can handle other
         * results itself. These codes must match the ones the passcode screens are started with.
         */
        public boolean handleActivityResult(int requestCode, int resultCode) {
            // request code of the passcode validation screen
            if(requestCode == 5)
            {
                // reset the passcode required flag.
                passcodePending = false;
                // if passcode was matched, we'll record the current time
                // as the last activity time, so we don't prompt for passcode immediately.
                if(resultCode == Activity.RESULT_OK){
                    // recordActiveTime must come first. saveActiveTime writes the lastActiveTime
                    // field, so the reverse order would persist the stale time.
                    recordActiveTime();
                    saveActiveTime();
                }else{
                    // A failed or cancelled validation sends the user to login with the task
                    // cleared, then finishes this activity.
                    LoginActivityMvvm.IntentBuilder intentBuilder = new LoginActivityMvvm.IntentBuilder(activity);
                    intentBuilder.setInvocationReason(LoginActivityMvvm.IntentBuilder.LoginInvocationReason.FromReturnToLoginDialog);
                    intentBuilder.addNewTaskFlags();
                    Intent loginWelcomeIntent = intentBuilder.build();
                    activity.startActivity(loginWelcomeIntent);
                    activity.finish();
                }
                return true;
            }
            // request code of the enforced passcode verification screen
            else if(requestCode == 6)
            {
                // reset the passcode required flag.
                passcodePending = false;
                // if passcode was matched, we'll record the current time
                // as the last activity time, so we don't prompt for passcode immediately.
                if(resultCode == Activity.RESULT_OK){
                    recordActiveTime();
                    saveActiveTime();
                }else{
                    // Unlike code 5, a failed enforced verification only logs, and the user stays
                    // on this activity.
                    XLog.logWarning("ActivityPasscodeMixinState", "For activity: " + activity.getLocalClassName()
                            + "Passcode verification activity has returned with a result different than RESULT_OK");
                }
                return true;
            }
            else
            {
                XLog.logWarning("ActivityPasscodeMixinState", "For activity: " + activity.getLocalClassName() + ", Request code: " + requestCode + " not recognized!");
                return false;
            }
        }

        public void onPause()
        {
            // we should not save a new time if we have to show Passcode activity
            // that has its own effects.
            if (!passcodePending) saveActiveTime();
        }

        /**
         * Reads the last interaction from app-level preferences, replacing any in-memory time. It
         * then shows the passcode screen if the lock has expired. The organization config refresh
         * runs on every call while nothing is pending.
         */
        public void checkPasscode()
        {
            // get the currently active account.
            Account currentAccount = userSharedPreferences.getCurrentAccount();
            final PasscodeManager pm = new PasscodeManager(currentAccount, userSharedPreferences, appSharedPreferences, logoutUtil);
            lastActiveTime = ((QuabeLorApplication)activity.getApplication()).getAppLevelSharedPreferencesManager().getLastInteraction();

            if(!passcodePending) {
                if(((ActivityPasscodeMixin)activity).isPasscodeRequired() && !activity.isFinishing() && pm.isPinLockExpired(lastActiveTime))
                {
                    passcodePending = true;
                    Account accountFromSharedPrefs = userSharedPreferences.getCurrentAccount();
                    ((QuabeLorApplication) activity.getApplication()).getNavigationController().showPasscode(accountFromSharedPrefs);
                }
                // Left null when the activity needs no passcode. The refresh still runs, but its
                // result is not handled on screen, and a null config is always ignored.
                OrganizationConfigCache.CacheCallback uiCallback = null;
                if(((ActivityPasscodeMixin)activity).isPasscodeRequired()) {
                    uiCallback = (config) -> {
                        if (config != null) {
                            ((QuabeLorApplication) activity.getApplication()).getNavigationController().handleOrganizationConfig(config, currentAccount, pm);
                        }
                    };
                }
                networkHelper.refreshWithCallback(currentAccount, null, uiCallback);
            }
        }

        /**
         * Only updates the in-memory time. It reaches preferences when onPause or a passcode
         * result saves it.
         */
        public void onResume()
        {
            if(((ActivityPasscodeMixin)activity).shouldLockOnResume())
            {
                // right now we are resuming an activity. Any other activity should be considered
                // to be active as of 'now'.
                recordActiveTime();
            }
        }

        /**
         * Persists the in-memory value as it is: whatever checkPasscode loaded or recordActiveTime
         * set last.
         */
        public void saveActiveTime()
        {
            ((QuabeLorApplication)activity.getApplication()).getAppLevelSharedPreferencesManager().setLastInteraction(lastActiveTime);
        }

        public void recordActiveTime()
        {
            lastActiveTime = Instant.now();

        }
    }
}
