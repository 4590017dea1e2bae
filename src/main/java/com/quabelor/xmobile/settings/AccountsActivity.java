/*
 * Hosts the account list in the nav-drawer screen and handles logging out of accounts and
 * switching between them. setupContent places the list fragment under a tag, and
 * isAccountsListShown checks that tag before any select or refresh call reaches the fragment. If
 * the launching intent carries the logout action, the current account is logged out at once. Each
 * logout result arrives in a callback: if another account is still current, it goes to
 * onAccountChanged; if none is left, the login screen opens and this screen closes; if a
 * non-current account was logged out, only the list refreshes. preferencesManager, logoutUtil and
 * networkHelper come from the application object in onCreate, and every other path reads them.
 */
package com.quabelor.xmobile.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.XNavDrawerActivity;
import com.quabelor.xmobile.activity.IntentBuilderBase;
import com.quabelor.xmobile.applock.PasscodeManager;
import com.quabelor.xmobile.databinding.DummyBinding;
import com.quabelor.xmobile.mvvm.DummyViewModel;
import com.quabelor.xmobile.service.retrofit.NetworkHelper;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.utils.AccountLogoutUtil;
import com.quabelor.xmobile.utils.SpinnerUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AccountsActivity
        extends XNavDrawerActivity<DummyBinding, DummyViewModel> {

    /**
     * One fragment instance lives as long as the activity. Select and refresh calls go to this
     * instance, but only when the tag lookup finds it in the fragment manager.
     */
    final AccountsListFragment accountsListFragment = new AccountsListFragment();

    private AccountLogoutUtil logoutUtil;
    private NetworkHelper networkHelper;
    XSharedPreferencesManager preferencesManager;

    /**
     * Searches for the simple-class-name tag that setupContent uses. It is true only after that
     * replace transaction has run, so callbacks that arrive earlier do not touch the fragment.
     */
    final boolean isAccountsListShown() {
        return getSupportFragmentManager().findFragmentByTag(AccountsListFragment.class.getSimpleName())
                != null;
    }

    @Override
    protected void setupContent() {
        super.setupContent();

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace, not add, so the content frame holds only the list. The tag is the string that
        // isAccountsListShown searches for.
        transaction.replace(
                R.id.main_content_frame,
                accountsListFragment,
                AccountsListFragment.class.getSimpleName()
        );
        transaction.commit();

        // When launched with the logout action, log out of the current account.
        final String action = getIntent().getStringExtra("intent_from_key");
        // The extra is removed right after it is read, so a later call to setupContent with the
        // same intent does not log out again.
        getIntent().removeExtra("intent_from_key");
        // Only the exact value "actionLogout" starts a logout. A missing extra or any other value
        // just shows the list.
        if (action != null && action.equals("actionLogout")) {
            final String accountId = preferencesManager.getCurrentAccount().getId();
            SpinnerUtil.show(this);
            // The account is captured before logout. The callback compares the logged-out id
            // against it and reuses its host and username after preferences may no longer return
            // it.
            final Account account = preferencesManager.getCurrentAccount();
            logoutUtil.logout(accountId, new Function1<String, Unit>() {
                @Override
                public Unit invoke(String id) {
                    // Read again after logout. A non-null value is treated as a switch to that
                    // account; null means no account is left to show.
                    final Account currentAccount = preferencesManager.getCurrentAccount();
                    if (id.equals(account.getId())) {
                        if (currentAccount != null) {
                            onAccountChanged(account, currentAccount);
                        } else {
                            // The removed account's host and username go to showLogin, or null for
                            // each when no account was captured.
                            String host = account != null ? account.getHost() : null;
                            String username = account != null ? account.getUsername() : null;

                            ((QuabeLorApplication) getApplication()).getNavigationController().showLogin(true, true, host, username);
                            // Closes this screen once the login screen has been asked to show,
                            // because no account remains to list.
                            finish();
                        }
                    } else if (isAccountsListShown()) {
                        accountsListFragment.refreshAccounts();
                    }
                    // The spinner is hidden on every branch, including the one that has just
                    // called finish.
                    SpinnerUtil.hide(AccountsActivity.this);
                    return Unit.INSTANCE;
                }
            });
        }
    }

    /**
     * Logs out the given id, which may or may not be the current account. The id returned to the
     * callback decides the branch. Example: the current account is "a" and "b" is logged out; "b"
     * does not equal "a", so only the list refreshes, and only if it is shown.
     */
    public void logout(@NonNull final String accountId) {
        SpinnerUtil.show(this);
        final Account account = preferencesManager.getCurrentAccount();
        logoutUtil.logout(accountId, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String id) {
                final Account currentAccount = preferencesManager.getCurrentAccount();
                if (id.equals(account.getId())) {      // logged out of current account
                    if (currentAccount != null) {
                        onAccountChanged(account, currentAccount);
                    } else {
                        String host = account != null ? account.getHost() : null;
                        String username = account != null ? account.getUsername() : null;

                        ((QuabeLorApplication) getApplication()).getNavigationController().showLogin(true, true, host, username);
                        finish();
                    }
                } else if (isAccountsListShown()) {             // logged out of another account
                    accountsListFragment.refreshAccounts();
                }
                SpinnerUtil.hide(AccountsActivity.this);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Brings the drawer, action bar and list in line with the new current account. It opens that
     * account only when it differs from the previous one. Under the equals contract, a null
     * previousAccount counts as a change.
     */
    public void onAccountChanged(final Account previousAccount,
                                 @NonNull final Account currentAccount
    ) {

        refreshNavDrawer();

        // Update ActionBar
        updateActionBar();

        if (isAccountsListShown()) {
            accountsListFragment.selectAccount(currentAccount.getId());
            accountsListFragment.refreshAccounts();
        }

        {
            if (!currentAccount.equals(previousAccount)) { // don't do this unless we really changed accounts

                // Refreshes the organization configuration for the new account. A null
                // configuration opens nothing. Otherwise a passcode manager is built for this
                // account and handed, with the configuration, to the navigation controller.
                networkHelper.refreshWithCallback(currentAccount, null, organizationConfig -> {
                    if (organizationConfig != null) {
                        PasscodeManager passcodeManager =
                                new PasscodeManager(currentAccount, preferencesManager, ((QuabeLorApplication) getApplication()).getAppLevelSharedPreferencesManager(), ((QuabeLorApplication) getApplication()).getAccountLogoutUtil());

                        ((QuabeLorApplication) getApplication()).getNavigationController().openAccount(organizationConfig, currentAccount, passcodeManager);
                    }
                });
            }
        }
    }

    /**
     * Makes the given account the current one and brings the drawer, toolbar and list in line with
     * it. The row click announces the change through onAccountChanged before calling this, which
     * fetches the account's config and opens it.
     */
    public void selectAccount(@NonNull final Account account) {
        // Persists the choice first, so updateActionBar and the list refresh read the newly active
        // account.
        preferencesManager.activateAccount(account);
        updateActionBar();
        if (isAccountsListShown()) {
            accountsListFragment.selectAccount(account.getId());
            accountsListFragment.refreshAccounts();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setupViewModel(R.layout.dummy, DummyViewModel.class);

        super.onCreate(savedInstanceState);

        final QuabeLorApplication application;
        application = (QuabeLorApplication) getApplicationContext();

        preferencesManager = application.getSharedPreferencesManager();
        application.getNotificationManager();

        logoutUtil = application.getAccountLogoutUtil();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }

        // Analytics
        final String launchedFrom = getIntent().getStringExtra("origin");

        // Putting the constant first handles a missing "origin" extra. The event is tracked only
        // when this screen was opened from account settings.
        if ("accountSettings".equals(launchedFrom)) {
            application.trackEvent("XmLogoutByUser");
        }

        networkHelper = application.getNetworkHelper();
        application.getAccountsUtil();
    }

    @Override
    public int getTitleResId() {
        return R.string.xm_accounts_title;
    }

    /**
     * Left empty, so this screen shows no logged-out dialog for an account.
     */
    @Override
    protected void showLoggedOutDialog(Account account) {
    }

    @Override
    public boolean shouldLockOnResume() {
        // This screen opts out of locking on resume. isPasscodeRequired below also returns false,
        // so the account list stays reachable without a passcode.
        return false;
    }

    /**
     * Builds intents that target this activity with an empty extras bundle.
     */
    public static class IntentBuilder
            extends IntentBuilderBase {

        /**
         * Constructor.
         *
         * @param context The calling context.
         */
        public IntentBuilder(final Context context) {
            super(context, AccountsActivity.class);
        }

        @Override
        protected Bundle createExtras() {
            return new Bundle();
        }

        @Override
        public IntentBuilderBase addNewTaskFlags() {
            // NEW_TASK with CLEAR_TASK clears the existing task before this activity starts, so it
            // becomes the task's only activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            return this;
        }
    }

    @Override
    public boolean isPasscodeRequired() {
        return false ;
    }
}
