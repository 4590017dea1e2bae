package com.quabelor.xmobile;

import android.app.Application;

import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.quabelor.xmobile.application.DaggerXMApplicationComponent;
import com.quabelor.xmobile.application.XMApplicationComponent;
import com.quabelor.xmobile.authentication.XmAccountManagerHelper;
import com.quabelor.xmobile.authentication.devicesecurity.provider.DeviceSecurityProvider;
import com.quabelor.xmobile.migration.AccountMigrator;
import com.quabelor.xmobile.migration.UpdateHelper;
import com.quabelor.xmobile.mvvm.MessagePresenter;
import com.quabelor.xmobile.mvvm.NavigationController;
import com.quabelor.xmobile.mvvm.NetworkErrorToaster;
import com.quabelor.xmobile.network.gcm.FirebaseTokenManager;
import com.quabelor.xmobile.network.gcm.PushDeviceRegistrar;
import com.quabelor.xmobile.network.gcm.QuabeLorNotificationManager;
import com.quabelor.xmobile.service.AlertResponsesDataSource;
import com.quabelor.xmobile.service.retrofit.AccountsUtil;
import com.quabelor.xmobile.service.retrofit.AlertsUtil;
import com.quabelor.xmobile.service.retrofit.EventsUtil;
import com.quabelor.xmobile.service.retrofit.FeatureToggleChange;
import com.quabelor.xmobile.service.retrofit.FeatureToggleUtil;
import com.quabelor.xmobile.service.retrofit.HomeUtil;
import com.quabelor.xmobile.service.retrofit.NetworkHelper;
import com.quabelor.xmobile.service.retrofit.SendMessageUtil;
import com.quabelor.xmobile.sharedpreferences.AnalyticsHelper;
import com.quabelor.xmobile.sharedpreferences.AppLevelSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.utils.AccountLogoutUtil;
import com.quabelor.xmobile.utils.BuildMetadataUtil;
import com.quabelor.xmobile.utils.DeepLinkDecipherer;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.processors.FlowableProcessor;

/**
 * The application: holds the process-wide instance, builds the {@link XMApplicationComponent} in
 * {@link #onCreate()} and exposes every object {@code injectApplication} assigns.
 */
public class QuabeLorApplication extends Application {

    private static final String TAG = "QuabeLorApplication";

    /*
     * Local Firebase options, used when no FirebaseApp was set up from resources. They name no real
     * Firebase project: analytics, crash reports and push tokens cannot reach a server with them.
     */
    private static final String LOCAL_FIREBASE_APP_ID = "1:000000000000:android:0000000000000000";
    private static final String LOCAL_FIREBASE_API_KEY = "AIzaLocalPlaceholderKeyNotARealKey00000";
    private static final String LOCAL_FIREBASE_PROJECT_ID = "quabelor-local";
    private static final String LOCAL_FIREBASE_SENDER_ID = "000000000000";

    /** The running application; set first thing in {@link #onCreate()}. */
    public static QuabeLorApplication instance;

    private XMApplicationComponent applicationComponent;

    private XmAccountManagerHelper xmAccountManagerHelper;
    private AppLevelSharedPreferencesManager appLevelSharedPreferencesManager;
    private AnalyticsHelper xAnalyticsHelper;
    private XSharedPreferencesManager xSharedPreferencesManager;
    private HomeUtil homeUtil;
    private SendMessageUtil sendMessageUtil;
    private AccountMigrator accountMigrator;
    private AccountsUtil accountsUtil;
    private RetrofitFactory retrofitFactory;
    private MessagePresenter messagePresenter;
    private DeepLinkDecipherer deepLinkDecipherer;
    private NavigationController navigationController;
    private NetworkErrorToaster networkErrorToaster;
    private FeatureToggleUtil featureToggleUtil;
    private AlertsUtil alertsUtil;
    private EventsUtil eventsUtil;
    private NetworkHelper networkHelper;
    private CrashlyticsPreferenceUpdater crashlyticsPreferenceUpdater;
    private FlowableProcessor<FeatureToggleChange> featureToggleChanges;
    private QuabeLorNotificationManager notificationManager;
    private PushDeviceRegistrar pushDeviceRegistrar;
    private UpdateHelper updateHelper;
    private FirebaseTokenManager firebaseTokenManager;
    private BuildMetadataUtil buildMetadataUtil;
    private ViewModelProvider.Factory viewModelFactory;
    private EventBus eventBus;
    private AlertResponsesDataSource alertResponsesDataSource;
    private AccountLogoutUtil accountLogoutUtil;
    private DeviceSecurityProvider deviceSecurityProvider;

    /** Local clean-up for an account whose session ended (its tokens are no longer valid). */
    public interface LogoutHandler {
        void onLogout(Account account);
    }

    /** Tells the app-wide listeners that an account was logged out. */
    public interface AccountChangeNotifier {
        void notifyLoggedOut(Account account);
    }

    private final LogoutHandler logoutHandler = account -> {
        // The server cannot be told (the session is gone), so only this device's state is cleared:
        // the account's notification channels go with it.
        notificationManager.deleteChannels(account);
    };

    private final AccountChangeNotifier accountChangeNotifier = account -> {
        XLog.logInfo(TAG, "Account logged out: " + account.getId());
        // Analytics and crash reports describe the current account and the accounts that remain.
        Account current = xSharedPreferencesManager.getCurrentAccount();
        if (current != null) {
            xAnalyticsHelper.updateUserProperties(current, xSharedPreferencesManager.getActiveAccounts().size());
        }
        reportCurrentAccountToCrashlytics();
    };

    public static QuabeLorApplication getInstance() {
        return instance;
    }

    /**
     * Makes sure the services are set up (the component built and injected); onCreate normally did
     * it already, so this then does nothing.
     */
    public void ensureInitialized() {
        if (applicationComponent == null) {
            applicationComponent = DaggerXMApplicationComponent.create();
            applicationComponent.injectApplication(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        initFirebase();

        applicationComponent = DaggerXMApplicationComponent.create();
        applicationComponent.injectApplication(this);

        // NavigationController and UpdateHelper receive their events through the bus.
        eventBus.register(navigationController);
        eventBus.register(updateHelper);

        reportCurrentAccountToCrashlytics();
    }

    /**
     * Sets up the default FirebaseApp from the local options unless one exists already. A failure is
     * logged and the app goes on without Firebase.
     */
    private void initFirebase() {
        try {
            if (FirebaseApp.getApps(this).isEmpty()) {
                FirebaseOptions options = new FirebaseOptions.Builder()
                        .setApplicationId(LOCAL_FIREBASE_APP_ID)
                        .setApiKey(LOCAL_FIREBASE_API_KEY)
                        .setProjectId(LOCAL_FIREBASE_PROJECT_ID)
                        .setGcmSenderId(LOCAL_FIREBASE_SENDER_ID)
                        .build();
                FirebaseApp.initializeApp(this, options);
            }
        } catch (RuntimeException e) {
            XLog.logWarningThrowable(TAG, "Firebase could not be initialised", e);
        }
    }

    private void reportCurrentAccountToCrashlytics() {
        try {
            crashlyticsPreferenceUpdater.reportCurrentAccount();
        } catch (RuntimeException e) {
            // Crashlytics is not available (for example without a configured FirebaseApp).
            XLog.logWarningThrowable(TAG, "Unable to report the current account to Crashlytics", e);
        }
    }

    /** Sends an analytics event with the given action name. */
    public void trackEvent(String eventAction) {
        xAnalyticsHelper.logEvent(eventAction);
    }

    public XMApplicationComponent getApplicationComponent() {
        return applicationComponent;
    }

    public LogoutHandler getLogoutHandler() {
        return logoutHandler;
    }

    public AccountChangeNotifier getAccountChangeNotifier() {
        return accountChangeNotifier;
    }

    public PhoneNumberUtil getPhoneNumberUtil() {
        return PhoneNumberUtil.getInstance();
    }

    public XmAccountManagerHelper getXmAccountManagerHelper() {
        return xmAccountManagerHelper;
    }

    public void setXmAccountManagerHelper(XmAccountManagerHelper xmAccountManagerHelper) {
        this.xmAccountManagerHelper = xmAccountManagerHelper;
    }

    public XmAccountManagerHelper getAccountManagerHelper() {
        return xmAccountManagerHelper;
    }

    public AppLevelSharedPreferencesManager getAppLevelSharedPreferencesManager() {
        return appLevelSharedPreferencesManager;
    }

    public void setAppLevelSharedPreferencesManager(AppLevelSharedPreferencesManager appLevelSharedPreferencesManager) {
        this.appLevelSharedPreferencesManager = appLevelSharedPreferencesManager;
    }

    public AnalyticsHelper getXAnalyticsHelper() {
        return xAnalyticsHelper;
    }

    public void setXAnalyticsHelper(AnalyticsHelper xAnalyticsHelper) {
        this.xAnalyticsHelper = xAnalyticsHelper;
    }

    public XSharedPreferencesManager getXSharedPreferencesManager() {
        return xSharedPreferencesManager;
    }

    public void setXSharedPreferencesManager(XSharedPreferencesManager xSharedPreferencesManager) {
        this.xSharedPreferencesManager = xSharedPreferencesManager;
    }

    public XSharedPreferencesManager getSharedPreferencesManager() {
        return xSharedPreferencesManager;
    }

    public XSharedPreferencesManager getPreferencesManager() {
        return xSharedPreferencesManager;
    }

    public HomeUtil getHomeUtil() {
        return homeUtil;
    }

    public void setHomeUtil(HomeUtil homeUtil) {
        this.homeUtil = homeUtil;
    }

    public SendMessageUtil getSendMessageUtil() {
        return sendMessageUtil;
    }

    public void setSendMessageUtil(SendMessageUtil sendMessageUtil) {
        this.sendMessageUtil = sendMessageUtil;
    }

    public AccountMigrator getAccountMigrator() {
        return accountMigrator;
    }

    public void setAccountMigrator(AccountMigrator accountMigrator) {
        this.accountMigrator = accountMigrator;
    }

    public AccountsUtil getAccountsUtil() {
        return accountsUtil;
    }

    public void setAccountsUtil(AccountsUtil accountsUtil) {
        this.accountsUtil = accountsUtil;
    }

    public RetrofitFactory getRetrofitFactory() {
        return retrofitFactory;
    }

    public void setRetrofitFactory(RetrofitFactory retrofitFactory) {
        this.retrofitFactory = retrofitFactory;
    }

    public MessagePresenter getMessagePresenter() {
        return messagePresenter;
    }

    public void setMessagePresenter(MessagePresenter messagePresenter) {
        this.messagePresenter = messagePresenter;
    }

    public DeepLinkDecipherer getDeepLinkDecipherer() {
        return deepLinkDecipherer;
    }

    public void setDeepLinkDecipherer(DeepLinkDecipherer deepLinkDecipherer) {
        this.deepLinkDecipherer = deepLinkDecipherer;
    }

    public NavigationController getNavigationController() {
        return navigationController;
    }

    public void setNavigationController(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    public NetworkErrorToaster getNetworkErrorToaster() {
        return networkErrorToaster;
    }

    public void setNetworkErrorToaster(NetworkErrorToaster networkErrorToaster) {
        this.networkErrorToaster = networkErrorToaster;
    }

    public FeatureToggleUtil getFeatureToggleUtil() {
        return featureToggleUtil;
    }

    public void setFeatureToggleUtil(FeatureToggleUtil featureToggleUtil) {
        this.featureToggleUtil = featureToggleUtil;
    }

    public AlertsUtil getAlertsUtil() {
        return alertsUtil;
    }

    public void setAlertsUtil(AlertsUtil alertsUtil) {
        this.alertsUtil = alertsUtil;
    }

    public EventsUtil getEventsUtil() {
        return eventsUtil;
    }

    public void setEventsUtil(EventsUtil eventsUtil) {
        this.eventsUtil = eventsUtil;
    }

    public NetworkHelper getNetworkHelper() {
        return networkHelper;
    }

    public void setNetworkHelper(NetworkHelper networkHelper) {
        this.networkHelper = networkHelper;
    }

    public CrashlyticsPreferenceUpdater getCrashlyticsPreferenceUpdater() {
        return crashlyticsPreferenceUpdater;
    }

    public void setCrashlyticsPreferenceUpdater(CrashlyticsPreferenceUpdater crashlyticsPreferenceUpdater) {
        this.crashlyticsPreferenceUpdater = crashlyticsPreferenceUpdater;
    }

    public FlowableProcessor<FeatureToggleChange> getFeatureToggleChanges() {
        return featureToggleChanges;
    }

    public void setFeatureToggleChanges(FlowableProcessor<FeatureToggleChange> featureToggleChanges) {
        this.featureToggleChanges = featureToggleChanges;
    }

    public FlowableProcessor<FeatureToggleChange> getFeatureToggleProcessor() {
        return featureToggleChanges;
    }

    public QuabeLorNotificationManager getNotificationManager() {
        return notificationManager;
    }

    public void setNotificationManager(QuabeLorNotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    public PushDeviceRegistrar getPushDeviceRegistrar() {
        return pushDeviceRegistrar;
    }

    public void setPushDeviceRegistrar(PushDeviceRegistrar pushDeviceRegistrar) {
        this.pushDeviceRegistrar = pushDeviceRegistrar;
    }

    public UpdateHelper getUpdateHelper() {
        return updateHelper;
    }

    public void setUpdateHelper(UpdateHelper updateHelper) {
        this.updateHelper = updateHelper;
    }

    public FirebaseTokenManager getFirebaseTokenManager() {
        return firebaseTokenManager;
    }

    public void setFirebaseTokenManager(FirebaseTokenManager firebaseTokenManager) {
        this.firebaseTokenManager = firebaseTokenManager;
    }

    public BuildMetadataUtil getBuildMetadataUtil() {
        return buildMetadataUtil;
    }

    public void setBuildMetadataUtil(BuildMetadataUtil buildMetadataUtil) {
        this.buildMetadataUtil = buildMetadataUtil;
    }

    public ViewModelProvider.Factory getViewModelFactory() {
        return viewModelFactory;
    }

    public void setViewModelFactory(ViewModelProvider.Factory viewModelFactory) {
        this.viewModelFactory = viewModelFactory;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public AlertResponsesDataSource getAlertResponsesDataSource() {
        return alertResponsesDataSource;
    }

    public void setAlertResponsesDataSource(AlertResponsesDataSource alertResponsesDataSource) {
        this.alertResponsesDataSource = alertResponsesDataSource;
    }

    public AlertResponsesDataSource getResponsesDataSource() {
        return alertResponsesDataSource;
    }

    public AccountLogoutUtil getAccountLogoutUtil() {
        return accountLogoutUtil;
    }

    public void setAccountLogoutUtil(AccountLogoutUtil accountLogoutUtil) {
        this.accountLogoutUtil = accountLogoutUtil;
    }

    public DeviceSecurityProvider getDeviceSecurityProvider() {
        return deviceSecurityProvider;
    }

    public void setDeviceSecurityProvider(DeviceSecurityProvider deviceSecurityProvider) {
        this.deviceSecurityProvider = deviceSecurityProvider;
    }
}
