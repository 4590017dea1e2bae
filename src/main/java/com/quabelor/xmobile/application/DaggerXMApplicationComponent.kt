/*
 * Builds and wires the application's object graph with Dagger. The constructor turns five module
 * objects into a chain of Provider fields, the create* helpers assemble objects anew on each call,
 * and the inject* methods fill the fields of the application, a settings activity and several
 * fragments. Seven providers are wrapped in DoubleCheck, so each of their objects is made once and
 * shared by every consumer in the component; everything else reaches its consumer without that
 * wrapping. The init block assigns every provider field, and all later methods read those fields
 * with !!. View models are reached through a map from class to provider, wrapped in
 * ViewModelFactory.
 */
package com.quabelor.xmobile.application

import android.accounts.AccountManager
import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.common.collect.ImmutableMap
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.quabelor.xmobile.CrashlyticsPreferenceUpdater
import com.quabelor.xmobile.CrashlyticsPreferenceUpdater_Factory
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.application.viewmodel.ProductionViewModelModule
import com.quabelor.xmobile.application.viewmodel.ViewModelFactory
import com.quabelor.xmobile.authentication.XmAccountManagerHelper
import com.quabelor.xmobile.authentication.XmAccountManagerHelper_Factory
import com.quabelor.xmobile.authentication.devicesecurity.provider.DeviceSecurityProvider
import com.quabelor.xmobile.authentication.devicesecurity.view.model.DeviceSecurityAuthenticationViewModel
import com.quabelor.xmobile.authentication.devicesecurity.view.model.DeviceSecurityAuthenticationViewModel_Factory
import com.quabelor.xmobile.contactpicker.data.ContactPickerDataSource
import com.quabelor.xmobile.contactpicker.view.model.ContactDevicePickerViewModel
import com.quabelor.xmobile.contactpicker.view.model.ContactDevicePickerViewModel_Factory
import com.quabelor.xmobile.contactpicker.view.model.ContactPickerViewModel
import com.quabelor.xmobile.contactpicker.view.model.ContactPickerViewModel_Factory
import com.quabelor.xmobile.contacts.data.PeopleDataSource
import com.quabelor.xmobile.contacts.data.TemporaryAbsencesDataSource
import com.quabelor.xmobile.contacts.view.TemporaryAbsenceDetailsFragment
import com.quabelor.xmobile.contacts.view.converter.TemporaryAbsenceGroupConverter
import com.quabelor.xmobile.contacts.view.model.AffectedGroupListViewModel
import com.quabelor.xmobile.contacts.view.model.AffectedGroupListViewModel_Factory
import com.quabelor.xmobile.contacts.view.model.TemporaryAbsenceDetailsViewModel
import com.quabelor.xmobile.contacts.view.model.TemporaryAbsenceDetailsViewModel_Factory
import com.quabelor.xmobile.contacts.view.model.TemporaryAbsencesListViewModel
import com.quabelor.xmobile.contacts.view.model.TemporaryAbsencesListViewModel_Factory
import com.quabelor.xmobile.events.data.BatchDataSource
import com.quabelor.xmobile.events.view.model.EventCommentsListViewModel
import com.quabelor.xmobile.events.view.model.EventCommentsListViewModel_Factory
import com.quabelor.xmobile.events.view.model.EventListViewModel
import com.quabelor.xmobile.events.view.model.EventListViewModel_Factory
import com.quabelor.xmobile.events.view.model.SuppressedEventDetailsViewModel
import com.quabelor.xmobile.events.view.model.SuppressedEventDetailsViewModel_Factory
import com.quabelor.xmobile.events.view.model.SuppressedEventsListViewModel
import com.quabelor.xmobile.events.view.model.SuppressedEventsListViewModel_Factory
import com.quabelor.xmobile.events.view.model.TrackingReportViewModel
import com.quabelor.xmobile.events.view.model.TrackingReportViewModel_Factory
import com.quabelor.xmobile.feature.send.view.data.FormDataSource
import com.quabelor.xmobile.feature.send.view.data.SendDataSource
import com.quabelor.xmobile.feature.send.view.data.StarredDataSource
import com.quabelor.xmobile.feature.send.view.model.BooleanPropertyViewModel
import com.quabelor.xmobile.feature.send.view.model.BooleanPropertyViewModel_Factory
import com.quabelor.xmobile.feature.send.view.model.FormDetailsViewModel
import com.quabelor.xmobile.feature.send.view.model.FormDetailsViewModel_Factory
import com.quabelor.xmobile.feature.send.view.model.FormsListViewModel
import com.quabelor.xmobile.feature.send.view.model.FormsListViewModel_Factory
import com.quabelor.xmobile.feature.send.view.model.HierarchyPropertyViewModel
import com.quabelor.xmobile.feature.send.view.model.HierarchyPropertyViewModel_Factory
import com.quabelor.xmobile.feature.send.view.model.MultiSelectPropertyViewModel
import com.quabelor.xmobile.feature.send.view.model.MultiSelectPropertyViewModel_Factory
import com.quabelor.xmobile.feature.send.view.model.NumberPropertyViewModel
import com.quabelor.xmobile.feature.send.view.model.NumberPropertyViewModel_Factory
import com.quabelor.xmobile.feature.send.view.model.PasswordPropertyViewModel
import com.quabelor.xmobile.feature.send.view.model.PasswordPropertyViewModel_Factory
import com.quabelor.xmobile.feature.send.view.model.ScenariosListViewModel
import com.quabelor.xmobile.feature.send.view.model.ScenariosListViewModel_Factory
import com.quabelor.xmobile.feature.send.view.model.SendTabLayoutViewModel
import com.quabelor.xmobile.feature.send.view.model.SendTabLayoutViewModel_Factory
import com.quabelor.xmobile.feature.send.view.model.SingleSelectPropertyViewModel
import com.quabelor.xmobile.feature.send.view.model.SingleSelectPropertyViewModel_Factory
import com.quabelor.xmobile.feature.send.view.model.StarredListViewModel
import com.quabelor.xmobile.feature.send.view.model.StarredListViewModel_Factory
import com.quabelor.xmobile.feature.send.view.model.TextPropertyViewModel
import com.quabelor.xmobile.feature.send.view.model.TextPropertyViewModel_Factory
import com.quabelor.xmobile.feature.send.view.model.WorkflowsListViewModel
import com.quabelor.xmobile.feature.send.view.model.WorkflowsListViewModel_Factory
import com.quabelor.xmobile.grouptimeline.data.GroupTimelineDataSource
import com.quabelor.xmobile.grouptimeline.view.model.GroupTimelineViewModel
import com.quabelor.xmobile.grouptimeline.view.model.GroupTimelineViewModel_Factory
import com.quabelor.xmobile.incidents.data.IncidentFilterDataSource
import com.quabelor.xmobile.incidents.data.IncidentsDataSource
import com.quabelor.xmobile.incidents.view.model.CreateIncidentViewModel
import com.quabelor.xmobile.incidents.view.model.CreateIncidentViewModel_Factory
import com.quabelor.xmobile.incidents.view.model.IncidentFilterViewModel
import com.quabelor.xmobile.incidents.view.model.IncidentFilterViewModel_Factory
import com.quabelor.xmobile.incidents.view.model.IncidentListViewModel
import com.quabelor.xmobile.incidents.view.model.IncidentListViewModel_Factory
import com.quabelor.xmobile.incidents.view.model.IncidentOverviewViewModel
import com.quabelor.xmobile.incidents.view.model.IncidentOverviewViewModel_Factory
import com.quabelor.xmobile.incidents.view.model.IncidentTabLayoutViewModel
import com.quabelor.xmobile.incidents.view.model.IncidentTabLayoutViewModel_Factory
import com.quabelor.xmobile.migration.AccountMigrator
import com.quabelor.xmobile.migration.UpdateHelper
import com.quabelor.xmobile.mvvm.MessagePresenter
import com.quabelor.xmobile.mvvm.NavigationController
import com.quabelor.xmobile.mvvm.NetworkErrorToaster
import com.quabelor.xmobile.network.gcm.FirebaseTokenManager
import com.quabelor.xmobile.network.gcm.FirebaseTokenManager_Factory
import com.quabelor.xmobile.network.gcm.PushDeviceRegistrar
import com.quabelor.xmobile.network.gcm.QuabeLorNotificationManager
import com.quabelor.xmobile.schedule.OnCallStatusViewModel
import com.quabelor.xmobile.schedule.OnCallStatusViewModel_Factory
import com.quabelor.xmobile.schedule.ScheduleCalendarViewModel
import com.quabelor.xmobile.schedule.ScheduleCalendarViewModel_Factory
import com.quabelor.xmobile.schedule.ScheduleListFooterViewModel
import com.quabelor.xmobile.schedule.ScheduleListFooterViewModel_Factory
import com.quabelor.xmobile.schedule.ScheduleListViewModel
import com.quabelor.xmobile.schedule.ScheduleListViewModel_Factory
import com.quabelor.xmobile.service.AlertResponsesDataSource
import com.quabelor.xmobile.service.EventsDataSource
import com.quabelor.xmobile.service.retrofit.AccountsUtil
import com.quabelor.xmobile.service.retrofit.AccountsUtil_Factory
import com.quabelor.xmobile.service.retrofit.AccountsUtil_MembersInjector
import com.quabelor.xmobile.service.retrofit.AlertsUtil
import com.quabelor.xmobile.service.retrofit.EventsUtil
import com.quabelor.xmobile.service.retrofit.FeatureToggleChange
import com.quabelor.xmobile.service.retrofit.FeatureToggleUtil
import com.quabelor.xmobile.service.retrofit.FeatureToggleUtil_Factory
import com.quabelor.xmobile.service.retrofit.HomeUtil
import com.quabelor.xmobile.service.retrofit.NetworkHelper
import com.quabelor.xmobile.service.retrofit.OrganizationConfigCache
import com.quabelor.xmobile.service.retrofit.SendMessageUtil
import com.quabelor.xmobile.settings.SettingActivity
import com.quabelor.xmobile.settings.XPreferenceFragment
import com.quabelor.xmobile.settings.XPreferenceFragment_MembersInjector
import com.quabelor.xmobile.settings.sound.NotificationSoundInstaller
import com.quabelor.xmobile.settings.view.model.NotificationPrefViewModel
import com.quabelor.xmobile.settings.view.model.NotificationPrefViewModel_Factory
import com.quabelor.xmobile.sharedpreferences.AnalyticsHelper
import com.quabelor.xmobile.sharedpreferences.AnalyticsHelper_Factory
import com.quabelor.xmobile.sharedpreferences.AppLevelSharedPreferencesManager
import com.quabelor.xmobile.sharedpreferences.AppLevelSharedPreferencesManager_Factory
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.support.data.SendFeedbackDataSource
import com.quabelor.xmobile.support.view.model.SendFeedbackViewModel
import com.quabelor.xmobile.support.view.model.SendFeedbackViewModel_Factory
import com.quabelor.xmobile.textinput.view.model.TextInputViewModel
import com.quabelor.xmobile.textinput.view.model.TextInputViewModel_Factory
import com.quabelor.xmobile.ui.DaggerInjectableFragment
import com.quabelor.xmobile.ui.converter.DateConverter
import com.quabelor.xmobile.ui.converter.TimeFromDateConverter
import com.quabelor.xmobile.ui.converter.XMPersonConverter
import com.quabelor.xmobile.utils.AccountLogoutUtil
import com.quabelor.xmobile.utils.BuildMetadataUtil
import com.quabelor.xmobile.utils.BuildMetadataUtil_Factory
import com.quabelor.xmobile.utils.DeepLinkDecipherer
import com.quabelor.xmobile.utils.TimeService
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory

import dagger.internal.DoubleCheck

import io.reactivex.processors.FlowableProcessor

import javax.inject.Provider

import org.greenrobot.eventbus.EventBus

/**
 * The primary constructor is private, so instances come only from Builder.build().
 * zendeskServiceModule is a plain constructor parameter, not a property, so it can be read only
 * while the object is being constructed, which is where its one use in init sits. The other four
 * modules are kept as properties.
 */
class DaggerXMApplicationComponent private constructor(
    private val applicationModule: ProductionAndroidApplicationModule,
    private val platformModule: ProductionAndroidPlatformModule,
    private val servicesModule: XServicesModule,
    zendeskServiceModule: ProductionZendeskServiceModule,
    private val viewModelModule: ProductionViewModelModule
) : XMApplicationComponent {

    /**
     * Supplies the application Context to most factories in init. It has to be assigned before any
     * factory that takes it, because each factory is handed the field's value at the moment that
     * factory is constructed.
     */
    private var contextProvider: Provider<Context>? = null

    /**
     * Wrapped in DoubleCheck, so the first get() builds one AppLevelSharedPreferencesManager and
     * every later get() returns that same object. The application, SettingActivity,
     * XPreferenceFragment, AccountMigrator and DeviceSecurityAuthenticationViewModel all receive
     * it.
     */
    private var appLevelSharedPreferencesManagerProvider: Provider<AppLevelSharedPreferencesManager>? =
        null

    private var firebaseAnalyticsProvider: Provider<FirebaseAnalytics>? = null

    private var firebaseInstanceIdProvider: Provider<FirebaseInstanceId>? = null

    /**
     * Not memoized, and read only by the XSharedPreferencesManager factory and
     * NotificationPrefViewModel. The application, AccountMigrator and XPreferenceFragment get
     * their AnalyticsHelper objects from createAnalyticsHelper instead.
     */
    private var analyticsHelperProvider: Provider<AnalyticsHelper>? = null

    private var accountManagerProvider: Provider<AccountManager>? = null

    private var xmAccountManagerHelperProvider: Provider<XmAccountManagerHelper>? = null

    /**
     * Memoized and read by nearly every factory and helper here, so all of them share a single
     * XSharedPreferencesManager. This is the main piece of state common to the whole graph.
     * Example: the first get() builds the manager, and the many later get() calls in the inject
     * methods all return that one object.
     */
    private var xSharedPreferencesManagerProvider: Provider<XSharedPreferencesManager>? = null

    /**
     * Not wrapped in DoubleCheck. The helpers and inject methods do not use it; they call the
     * module's provideRetrofitFactory directly each time they need a RetrofitFactory.
     */
    private var retrofitFactoryProvider: Provider<RetrofitFactory>? = null

    /**
     * Memoized, so every AccountsUtil, CrashlyticsPreferenceUpdater, SendFeedbackViewModel,
     * PushDeviceRegistrar, AccountMigrator and the application itself hold the same
     * FirebaseTokenManager.
     */
    private var firebaseTokenManagerProvider: Provider<FirebaseTokenManager>? = null

    /**
     * One memoized processor of FeatureToggleChange values. Every FeatureToggleUtil receives this
     * same instance, whether it comes from featureToggleUtilProvider or from
     * createFeatureToggleUtil. The application exposes the same object as featureToggleChanges.
     */
    private var featureToggleProcessorProvider: Provider<FlowableProcessor<FeatureToggleChange>>? =
        null

    /**
     * The default SharedPreferences from the platform module; only the Crashlytics preference
     * updater's factory takes it.
     */
    private var sharedPreferencesProvider: Provider<SharedPreferences>? = null

    private var crashlyticsPreferenceUpdaterProvider: Provider<CrashlyticsPreferenceUpdater>? =
        null

    /**
     * Not memoized. It is passed to the send data source and to the FormDetails and StarredList
     * view-model factories, while the application paths build their own instances through
     * createFeatureToggleUtil.
     */
    private var featureToggleUtilProvider: Provider<FeatureToggleUtil>? = null

    private var sendDataSourceProvider: Provider<SendDataSource>? = null

    private var starredDataSourceProvider: Provider<StarredDataSource>? = null

    /**
     * This field and the other view-model providers below have no DoubleCheck wrapper. They are
     * collected by class into the map that createViewModelFactory builds.
     */
    private var scenariosListViewModelProvider: Provider<ScenariosListViewModel>? = null

    private var formDataSourceProvider: Provider<FormDataSource>? = null

    private var formDetailsViewModelProvider: Provider<FormDetailsViewModel>? = null

    private var sendTabLayoutViewModelProvider: Provider<SendTabLayoutViewModel>? = null

    private var workflowsListViewModelProvider: Provider<WorkflowsListViewModel>? = null

    private var starredListViewModelProvider: Provider<StarredListViewModel>? = null

    private var formsListViewModelProvider: Provider<FormsListViewModel>? = null

    /**
     * Memoized, so DeviceSecurityAuthenticationViewModel and application.deviceSecurityProvider
     * share one DeviceSecurityProvider.
     */
    private var deviceSecurityProviderProvider: Provider<DeviceSecurityProvider>? = null

    private var deviceSecurityAuthenticationViewModelProvider: Provider<DeviceSecurityAuthenticationViewModel>? =
        null

    private var contactPickerDataSourceProvider: Provider<ContactPickerDataSource>? = null

    private var contactPickerViewModelProvider: Provider<ContactPickerViewModel>? = null

    private var contactDevicePickerViewModelProvider: Provider<ContactDevicePickerViewModel>? =
        null

    private var textInputViewModelProvider: Provider<TextInputViewModel>? = null

    /**
     * Read only by the EventsDataSource factory. The helpers and inject methods build AccountsUtil
     * through createAccountsUtil instead of asking this provider.
     */
    private var accountsUtilProvider: Provider<AccountsUtil>? = null

    /**
     * Shared by six view-model factories: tracking report, suppressed events list, event list,
     * event comments, create incident and incident overview.
     */
    private var eventsDataSourceProvider: Provider<EventsDataSource>? = null

    private var batchDataSourceProvider: Provider<BatchDataSource>? = null

    private var trackingReportViewModelProvider: Provider<TrackingReportViewModel>? = null

    private var suppressedEventsListViewModelProvider: Provider<SuppressedEventsListViewModel>? =
        null

    private var eventListViewModelProvider: Provider<EventListViewModel>? = null

    private var eventCommentsListViewModelProvider: Provider<EventCommentsListViewModel>? = null

    private var temporaryAbsencesDataSourceProvider: Provider<TemporaryAbsencesDataSource>? = null

    private var temporaryAbsencesListViewModelProvider: Provider<TemporaryAbsencesListViewModel>? =
        null

    private var peopleDataSourceProvider: Provider<PeopleDataSource>? = null

    private var affectedGroupListViewModelProvider: Provider<AffectedGroupListViewModel>? = null

    private var temporaryAbsenceDetailsViewModelProvider: Provider<TemporaryAbsenceDetailsViewModel>? =
        null

    /**
     * Feeds the CreateIncident, IncidentOverview and IncidentList view-model factories.
     */
    private var incidentsDataSourceProvider: Provider<IncidentsDataSource>? = null

    private var createIncidentViewModelProvider: Provider<CreateIncidentViewModel>? = null

    private var incidentOverviewViewModelProvider: Provider<IncidentOverviewViewModel>? = null

    /**
     * Unlike most data sources here, it is built without a RetrofitFactory. The IncidentFilter and
     * IncidentList view-model factories both receive it.
     */
    private var incidentFilterDataSourceProvider: Provider<IncidentFilterDataSource>? = null

    private var incidentFilterViewModelProvider: Provider<IncidentFilterViewModel>? = null

    private var incidentListViewModelProvider: Provider<IncidentListViewModel>? = null

    private var applicationProvider: Provider<QuabeLorApplication>? = null

    private var scheduleCalendarViewModelProvider: Provider<ScheduleCalendarViewModel>? = null

    private var scheduleListFooterViewModelProvider: Provider<ScheduleListFooterViewModel>? = null

    private var scheduleListViewModelProvider: Provider<ScheduleListViewModel>? = null

    private var onCallStatusViewModelProvider: Provider<OnCallStatusViewModel>? = null

    /**
     * Comes from the module passed as zendeskServiceModule and is used only by
     * SendFeedbackViewModel's factory.
     */
    private var sendFeedbackDataSourceProvider: Provider<SendFeedbackDataSource>? = null

    private var sendFeedbackViewModelProvider: Provider<SendFeedbackViewModel>? = null

    private var notificationSoundInstallerProvider: Provider<NotificationSoundInstaller>? = null

    private var notificationPrefViewModelProvider: Provider<NotificationPrefViewModel>? = null

    private var groupTimelineDataSourceProvider: Provider<GroupTimelineDataSource>? = null

    private var groupTimelineViewModelProvider: Provider<GroupTimelineViewModel>? = null

    /**
     * Memoized, so application.eventBus is one EventBus instance for the life of this component.
     */
    private var eventBusProvider: Provider<EventBus>? = null

    // Placed after the property declarations so their initializers do not overwrite these values
    init {
        // Assigned first because almost every factory below takes it. The order of the following
        // assignments follows their dependencies: each provider is set before any line that passes
        // it on.
        contextProvider = ProductionAndroidApplicationModule_ProvideContextFactory(applicationModule)
        // Memoized so that the device-security view model and every inject method see the same
        // app-level settings object.
        appLevelSharedPreferencesManagerProvider =
            DoubleCheck.provider(AppLevelSharedPreferencesManager_Factory(contextProvider))
        firebaseAnalyticsProvider =
            ProductionAndroidPlatformModule_ProvideFirebaseAnalyticsFactory(platformModule, contextProvider)
        firebaseInstanceIdProvider =
            ProductionAndroidPlatformModule_ProvidesFirebaseInstanceIdFactory(platformModule)
        // Takes the analytics and instance-id providers, so both have to be assigned on the lines
        // just above.
        analyticsHelperProvider = AnalyticsHelper_Factory(firebaseAnalyticsProvider, firebaseInstanceIdProvider)
        accountManagerProvider =
            ProductionAndroidPlatformModule_ProvideAccountManagerFactory(platformModule, contextProvider)
        xmAccountManagerHelperProvider = XmAccountManagerHelper_Factory(contextProvider, accountManagerProvider)
        // The preferences manager's factory takes Context, analytics and account-helper providers,
        // which is why those are set up first. Because of the DoubleCheck wrapper, the factory
        // behind it is asked for an instance at most once.
        xSharedPreferencesManagerProvider = DoubleCheck.provider(
            XServicesModule_ProvidesXSharedPreferencesManagerFactory(
                servicesModule, contextProvider, analyticsHelperProvider, xmAccountManagerHelperProvider
            )
        )
        // Created without other providers; every factory below that talks to the network takes
        // this provider.
        retrofitFactoryProvider = XServicesModule_ProvidesRetrofitFactoryFactory(servicesModule)
        // Depends on the memoized preferences manager and the RetrofitFactory provider, so it
        // comes after both. It is also memoized, which makes the token manager shared.
        firebaseTokenManagerProvider = DoubleCheck.provider(
            FirebaseTokenManager_Factory(contextProvider, xSharedPreferencesManagerProvider, retrofitFactoryProvider)
        )
        // The processor needs only the services module, and it is memoized so every
        // FeatureToggleUtil publishes through or observes the same object.
        featureToggleProcessorProvider =
            DoubleCheck.provider(XServicesModule_ProvidesFeatureToggleProcessorFactory(servicesModule))
        sharedPreferencesProvider =
            ProductionAndroidPlatformModule_ProvidesDefaultSharedPreferencesFactory(platformModule, contextProvider)
        // Depends on the token manager and on both preference sources, so it is placed after all
        // three.
        crashlyticsPreferenceUpdaterProvider = DoubleCheck.provider(
            CrashlyticsPreferenceUpdater_Factory(
                contextProvider, firebaseTokenManagerProvider, sharedPreferencesProvider,
                xSharedPreferencesManagerProvider
            )
        )
        // Receives the memoized processor, which ties every FeatureToggleUtil from this provider
        // to application.featureToggleChanges.
        featureToggleUtilProvider = FeatureToggleUtil_Factory(
            contextProvider, retrofitFactoryProvider, xSharedPreferencesManagerProvider,
            featureToggleProcessorProvider
        )
        // The send data source takes featureToggleUtilProvider, so it has to follow that
        // assignment.
        sendDataSourceProvider = XServicesModule_ProvidesSendDataSourceFactory(
            servicesModule, contextProvider, retrofitFactoryProvider, xSharedPreferencesManagerProvider,
            featureToggleUtilProvider
        )
        starredDataSourceProvider = XServicesModule_ProvidesStarredDataSourceFactory(
            servicesModule, contextProvider, retrofitFactoryProvider, xSharedPreferencesManagerProvider
        )
        // Needs both the send and starred data-source providers, which are assigned just above.
        scenariosListViewModelProvider =
            ScenariosListViewModel_Factory(sendDataSourceProvider, starredDataSourceProvider, contextProvider)
        formDataSourceProvider = XServicesModule_ProvidesFormDataSourceFactory(
            servicesModule, contextProvider, retrofitFactoryProvider, xSharedPreferencesManagerProvider
        )
        // Takes five providers; formDataSourceProvider is set on the line before so that it is not
        // null here.
        formDetailsViewModelProvider = FormDetailsViewModel_Factory(
            contextProvider, formDataSourceProvider, sendDataSourceProvider, starredDataSourceProvider,
            featureToggleUtilProvider
        )
        // The send tab layout, workflows, starred and forms list view models all take
        // sendDataSourceProvider, which was set above.
        sendTabLayoutViewModelProvider = SendTabLayoutViewModel_Factory(sendDataSourceProvider)
        workflowsListViewModelProvider = WorkflowsListViewModel_Factory(contextProvider, sendDataSourceProvider)
        starredListViewModelProvider =
            StarredListViewModel_Factory(contextProvider, sendDataSourceProvider, featureToggleUtilProvider)
        formsListViewModelProvider =
            FormsListViewModel_Factory(contextProvider, sendDataSourceProvider, starredDataSourceProvider)
        // Memoized, so the device-security view model below and application.deviceSecurityProvider
        // share one provider.
        deviceSecurityProviderProvider = DoubleCheck.provider(
            ProductionAndroidPlatformModule_ProvidesDeviceSecurityProviderFactory(platformModule, contextProvider)
        )
        // Combines the memoized device-security provider with the memoized app-level preferences
        // manager.
        deviceSecurityAuthenticationViewModelProvider = DeviceSecurityAuthenticationViewModel_Factory(
            deviceSecurityProviderProvider, appLevelSharedPreferencesManagerProvider
        )
        // One data source shared by both contact picker view-model factories on the next two
        // lines.
        contactPickerDataSourceProvider = XServicesModule_ProvidesContactPickerDataSourceFactory(
            servicesModule, contextProvider, retrofitFactoryProvider, xSharedPreferencesManagerProvider
        )
        contactPickerViewModelProvider = ContactPickerViewModel_Factory(contactPickerDataSourceProvider)
        contactDevicePickerViewModelProvider = ContactDevicePickerViewModel_Factory(contactPickerDataSourceProvider)
        textInputViewModelProvider = TextInputViewModel_Factory(contextProvider)
        // Has to be assigned before eventsDataSourceProvider, whose factory takes it.
        accountsUtilProvider = AccountsUtil_Factory(
            contextProvider, xSharedPreferencesManagerProvider, retrofitFactoryProvider,
            firebaseTokenManagerProvider
        )
        // The only data source here that also takes an AccountsUtil provider.
        eventsDataSourceProvider = XServicesModule_ProvidesEventsDataSourceFactory(
            servicesModule, contextProvider, retrofitFactoryProvider, accountsUtilProvider,
            xSharedPreferencesManagerProvider
        )
        batchDataSourceProvider = XServicesModule_ProvidesBatchDataSourceFactory(
            servicesModule, contextProvider, retrofitFactoryProvider, xSharedPreferencesManagerProvider
        )
        // Combines the events and batch data sources; batchDataSourceProvider is set just above.
        trackingReportViewModelProvider =
            TrackingReportViewModel_Factory(eventsDataSourceProvider, batchDataSourceProvider)
        suppressedEventsListViewModelProvider = SuppressedEventsListViewModel_Factory(eventsDataSourceProvider)
        eventListViewModelProvider =
            EventListViewModel_Factory(xSharedPreferencesManagerProvider, eventsDataSourceProvider)
        eventCommentsListViewModelProvider = EventCommentsListViewModel_Factory(eventsDataSourceProvider)
        // Shared by the temporary-absence list view model and the details view model further down.
        temporaryAbsencesDataSourceProvider = XServicesModule_ProvidesTemporaryAbsencesDataSourceFactory(
            servicesModule, contextProvider, retrofitFactoryProvider, xSharedPreferencesManagerProvider
        )
        temporaryAbsencesListViewModelProvider =
            TemporaryAbsencesListViewModel_Factory(temporaryAbsencesDataSourceProvider)
        peopleDataSourceProvider = XServicesModule_ProvidesPeopleDataSourceFactory(
            servicesModule, contextProvider, retrofitFactoryProvider, xSharedPreferencesManagerProvider
        )
        // Uses the people data source, which the temporary-absence details view model also takes.
        affectedGroupListViewModelProvider = AffectedGroupListViewModel_Factory(peopleDataSourceProvider)
        // Takes the preferences manager and both the temporary-absence and people data sources, so
        // it follows all three.
        temporaryAbsenceDetailsViewModelProvider = TemporaryAbsenceDetailsViewModel_Factory(
            xSharedPreferencesManagerProvider, temporaryAbsencesDataSourceProvider, peopleDataSourceProvider
        )
        incidentsDataSourceProvider = XServicesModule_ProvidesIncidentsDataSourceFactory(
            servicesModule, contextProvider, retrofitFactoryProvider, xSharedPreferencesManagerProvider
        )
        // The create-incident and incident-overview factories both combine the incidents and
        // events data sources.
        createIncidentViewModelProvider =
            CreateIncidentViewModel_Factory(incidentsDataSourceProvider, eventsDataSourceProvider)
        incidentOverviewViewModelProvider =
            IncidentOverviewViewModel_Factory(incidentsDataSourceProvider, eventsDataSourceProvider)
        incidentFilterDataSourceProvider = XServicesModule_ProvidesIncidentFilterDataSourceFactory(
            servicesModule, contextProvider, xSharedPreferencesManagerProvider
        )
        incidentFilterViewModelProvider = IncidentFilterViewModel_Factory(incidentFilterDataSourceProvider)
        // Takes four providers, including the send data source, so it comes after all of them.
        incidentListViewModelProvider = IncidentListViewModel_Factory(
            incidentsDataSourceProvider, sendDataSourceProvider, incidentFilterDataSourceProvider,
            xSharedPreferencesManagerProvider
        )
        // The schedule view models take the QuabeLorApplication itself rather than a Context, so
        // they use this provider.
        applicationProvider = ProductionAndroidApplicationModule_ProvideApplicationFactory(applicationModule)
        scheduleCalendarViewModelProvider = ScheduleCalendarViewModel_Factory(applicationProvider)
        scheduleListFooterViewModelProvider = ScheduleListFooterViewModel_Factory(applicationProvider)
        scheduleListViewModelProvider = ScheduleListViewModel_Factory(applicationProvider)
        onCallStatusViewModelProvider = OnCallStatusViewModel_Factory(applicationProvider)
        // The only use of zendeskServiceModule; it has to sit inside init because the module is
        // not kept as a property.
        sendFeedbackDataSourceProvider =
            ProductionZendeskServiceModule_ProvidesSendFeedbackDataSourceFactory(zendeskServiceModule)
        // create() takes no arguments. The factory is held in a local variable because only
        // SendFeedbackViewModel's factory needs it.
        val buildMetadataUtilFactory = BuildMetadataUtil_Factory.create()
        // Combines the memoized token manager and preferences manager with build metadata and the
        // feedback data source.
        sendFeedbackViewModelProvider = SendFeedbackViewModel_Factory(
            firebaseTokenManagerProvider, xSharedPreferencesManagerProvider, buildMetadataUtilFactory,
            sendFeedbackDataSourceProvider
        )
        // Built from the services module and Context; NotificationPrefViewModel's factory takes it
        // together with analyticsHelperProvider.
        notificationSoundInstallerProvider =
            XServicesModule_ProvideNotificationSoundInstallerFactory(servicesModule, contextProvider)
        notificationPrefViewModelProvider =
            NotificationPrefViewModel_Factory(notificationSoundInstallerProvider, analyticsHelperProvider)
        groupTimelineDataSourceProvider = XServicesModule_ProvidesGroupTimelineDataSourceFactory(
            servicesModule, contextProvider, retrofitFactoryProvider, xSharedPreferencesManagerProvider
        )
        groupTimelineViewModelProvider =
            GroupTimelineViewModel_Factory(groupTimelineDataSourceProvider, xSharedPreferencesManagerProvider)
        // Memoized and assigned last, since no other provider depends on it.
        eventBusProvider = DoubleCheck.provider(XServicesModule_ProvidesEventBusFactory(servicesModule))
    }

    /**
     * Builds a new AccountLogoutUtil on every call, with a fresh AccountsUtil,
     * QuabeLorNotificationManager and XmAccountManagerHelper but the shared preferences manager.
     * Arguments are evaluated left to right, so the preferences manager is fetched first. The
     * application, SettingActivity and XPreferenceFragment each get their own instance from here.
     */
    private fun createAccountLogoutUtil(): AccountLogoutUtil {
        val accountLogoutUtil = AccountLogoutUtil(
            xSharedPreferencesManagerProvider!!.get(),
            createAccountsUtil(),
            createQuabeLorNotificationManager(),
            createXmAccountManagerHelper()
        )
        // The result goes through checkNotNull, with the message used for non-nullable @Provides
        // methods, before it is returned.
        QuabeLorApplication_MembersInjector.checkNotNull(
            accountLogoutUtil,
            "Cannot return null from a non-@Nullable @Provides method"
        )
        return accountLogoutUtil
    }

    /**
     * Uses member injection instead of a constructor: AccountsUtil is made with no arguments and
     * then receives Context, preferences manager, RetrofitFactory and FirebaseTokenManager through
     * four inject calls. The object is returned only after all four have run.
     */
    private fun createAccountsUtil(): AccountsUtil {
        val accountsUtil = AccountsUtil()
        // Context and RetrofitFactory come straight from the modules' static provide methods. The
        // preferences and token managers come from the memoized providers, so every AccountsUtil
        // shares those two.
        AccountsUtil_MembersInjector.injectContext(
            accountsUtil,
            ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule)
        )
        AccountsUtil_MembersInjector.injectSharedPreferencesManager(
            accountsUtil,
            xSharedPreferencesManagerProvider!!.get()
        )
        AccountsUtil_MembersInjector.injectRetrofitFactory(
            accountsUtil,
            XServicesModule_ProvidesRetrofitFactoryFactory.provideRetrofitFactory(servicesModule)
        )
        // Every AccountsUtil receives the same FirebaseTokenManager because its provider is
        // memoized.
        AccountsUtil_MembersInjector.injectFirebaseTokenManager(accountsUtil, firebaseTokenManagerProvider!!.get())
        return accountsUtil
    }

    /**
     * Builds a new AnalyticsHelper on each call from the platform module's FirebaseAnalytics and
     * FirebaseInstanceId, without going through analyticsHelperProvider.
     */
    private fun createAnalyticsHelper(): AnalyticsHelper {
        return AnalyticsHelper(
            ProductionAndroidPlatformModule_ProvideFirebaseAnalyticsFactory.provideFirebaseAnalytics(
                platformModule,
                ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule)
            ),
            ProductionAndroidPlatformModule_ProvidesFirebaseInstanceIdFactory.provideFirebaseInstanceId(platformModule)
        )
    }

    /**
     * Each call produces a new EventsDataSource wired to a freshly built AccountsUtil. The Context
     * and RetrofitFactory arguments come directly from the module methods.
     */
    private fun createEventsDataSource(): EventsDataSource {
        return XServicesModule_ProvidesEventsDataSourceFactory.provideEventsDataSource(
            servicesModule,
            ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule),
            XServicesModule_ProvidesRetrofitFactoryFactory.provideRetrofitFactory(servicesModule), createAccountsUtil(),
            xSharedPreferencesManagerProvider!!.get()
        )
    }

    /**
     * Creates a new FeatureToggleUtil on each call. Only the preferences manager and the processor
     * are shared, both through memoized providers. It is called for application.featureToggleUtil,
     * for each NetworkHelper and for UpdateHelper.
     */
    private fun createFeatureToggleUtil(): FeatureToggleUtil {
        return FeatureToggleUtil(
            ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule),
            XServicesModule_ProvidesRetrofitFactoryFactory.provideRetrofitFactory(servicesModule),
            xSharedPreferencesManagerProvider!!.get(),
            featureToggleProcessorProvider!!.get()
        )
    }

    /**
     * Creates a new PushDeviceRegistrar per call. It pairs the shared preferences and token
     * managers with a freshly built AccountsUtil.
     */
    private fun createPushDeviceRegistrar(): PushDeviceRegistrar {
        return PushDeviceRegistrar(
            xSharedPreferencesManagerProvider!!.get(),
            createAccountsUtil(),
            firebaseTokenManagerProvider!!.get()
        )
    }

    /**
     * Maps each ViewModel class to the Provider that makes it and wraps the map in
     * ViewModelFactory. A new map and a new factory are built on every call, but the values are
     * the same provider fields. Example: two calls to injectDaggerInjectableFragment give two
     * ViewModelFactory objects, and both map ScenariosListViewModel::class.java to
     * scenariosListViewModelProvider.
     */
    private fun createViewModelFactory(): ViewModelFactory {
        // The expected size of 37 equals the number of put calls below; it only presizes the
        // builder. Nine entries use a no-argument Factory.create() made on each call and have no
        // field, and the other 28 use providers from init. ImmutableMap.Builder.build() throws
        // IllegalArgumentException if a class is put twice, so each new view model needs one put
        // with a class not yet listed.
        val viewModels =
            ImmutableMap.builderWithExpectedSize<Class<out ViewModel>, Provider<out ViewModel>>(37)
                .put(ScenariosListViewModel::class.java, scenariosListViewModelProvider!!).put(
                    FormDetailsViewModel::class.java, formDetailsViewModelProvider!!
                ).put(
                    SendTabLayoutViewModel::class.java, sendTabLayoutViewModelProvider!!
                ).put(
                    WorkflowsListViewModel::class.java, workflowsListViewModelProvider!!
                ).put(
                    StarredListViewModel::class.java, starredListViewModelProvider!!
                ).put(
                    TextPropertyViewModel::class.java, TextPropertyViewModel_Factory.create()
                ).put(
                    FormsListViewModel::class.java, formsListViewModelProvider!!
                ).put(
                    SingleSelectPropertyViewModel::class.java, SingleSelectPropertyViewModel_Factory.create()
                ).put(
                    HierarchyPropertyViewModel::class.java, HierarchyPropertyViewModel_Factory.create()
                ).put(
                    BooleanPropertyViewModel::class.java, BooleanPropertyViewModel_Factory.create()
                ).put(
                    MultiSelectPropertyViewModel::class.java, MultiSelectPropertyViewModel_Factory.create()
                ).put(
                    PasswordPropertyViewModel::class.java, PasswordPropertyViewModel_Factory.create()
                ).put(
                    NumberPropertyViewModel::class.java, NumberPropertyViewModel_Factory.create()
                ).put(
                    DeviceSecurityAuthenticationViewModel::class.java,
                    deviceSecurityAuthenticationViewModelProvider!!
                ).put(
                    ContactPickerViewModel::class.java, contactPickerViewModelProvider!!
                ).put(
                    ContactDevicePickerViewModel::class.java,
                    contactDevicePickerViewModelProvider!!
                ).put(
                    TextInputViewModel::class.java, textInputViewModelProvider!!
                ).put(
                    SuppressedEventDetailsViewModel::class.java, SuppressedEventDetailsViewModel_Factory.create()
                ).put(
                    TrackingReportViewModel::class.java, trackingReportViewModelProvider!!
                ).put(
                    SuppressedEventsListViewModel::class.java,
                    suppressedEventsListViewModelProvider!!
                ).put(
                    EventListViewModel::class.java, eventListViewModelProvider!!
                ).put(
                    EventCommentsListViewModel::class.java, eventCommentsListViewModelProvider!!
                ).put(
                    TemporaryAbsencesListViewModel::class.java,
                    temporaryAbsencesListViewModelProvider!!
                )
                .put(
                    AffectedGroupListViewModel::class.java, affectedGroupListViewModelProvider!!
                ).put(
                    TemporaryAbsenceDetailsViewModel::class.java,
                    temporaryAbsenceDetailsViewModelProvider!!
                ).put(
                    CreateIncidentViewModel::class.java, createIncidentViewModelProvider!!
                )
                .put(
                    IncidentOverviewViewModel::class.java, incidentOverviewViewModelProvider!!
                ).put(
                    IncidentTabLayoutViewModel::class.java,
                    IncidentTabLayoutViewModel_Factory.create()
                ).put(
                    IncidentFilterViewModel::class.java, incidentFilterViewModelProvider!!
                ).put(
                    IncidentListViewModel::class.java, incidentListViewModelProvider!!
                ).put(
                    ScheduleCalendarViewModel::class.java, scheduleCalendarViewModelProvider!!
                ).put(
                    ScheduleListFooterViewModel::class.java, scheduleListFooterViewModelProvider!!
                ).put(
                    ScheduleListViewModel::class.java, scheduleListViewModelProvider!!
                ).put(
                    OnCallStatusViewModel::class.java, onCallStatusViewModelProvider!!
                ).put(
                    SendFeedbackViewModel::class.java, sendFeedbackViewModelProvider!!
                ).put(
                    NotificationPrefViewModel::class.java, notificationPrefViewModelProvider!!
                ).put(
                    GroupTimelineViewModel::class.java, groupTimelineViewModelProvider!!
                ).build()
        val factory = ViewModelFactory(viewModels)
        QuabeLorApplication_MembersInjector.checkNotNull(
            factory,
            "Cannot return null from a non-@Nullable @Provides method"
        )
        return factory
    }

    /**
     * Returns the same ViewModelFactory that createViewModelFactory builds, typed as
     * ViewModelProvider.Factory for the fields that expect that type. The checkNotNull here
     * repeats the check already made inside createViewModelFactory.
     */
    private fun createViewModelProviderFactory(): ViewModelProvider.Factory {
        val factory = createViewModelFactory()
        QuabeLorApplication_MembersInjector.checkNotNull(
            factory,
            "Cannot return null from a non-@Nullable @Provides method"
        )
        return factory
    }

    /**
     * Creates a new QuabeLorNotificationManager per call from the Context and the shared
     * preferences manager. AccountLogoutUtil, AccountMigrator and application.notificationManager
     * each get their own.
     */
    private fun createQuabeLorNotificationManager(): QuabeLorNotificationManager {
        val notificationManager = QuabeLorNotificationManager(
            ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule),
            xSharedPreferencesManagerProvider!!.get()
        )
        QuabeLorApplication_MembersInjector.checkNotNull(
            notificationManager,
            "Cannot return null from a non-@Nullable @Provides method"
        )
        return notificationManager
    }

    /**
     * Creates a new XmAccountManagerHelper per call. provideContext is called twice: once for the
     * helper itself and once to obtain the AccountManager from the platform module.
     */
    private fun createXmAccountManagerHelper(): XmAccountManagerHelper {
        return XmAccountManagerHelper(
            ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule),
            ProductionAndroidPlatformModule_ProvideAccountManagerFactory.provideAccountManager(
                platformModule,
                ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule)
            )
        )
    }

    /**
     * Sets every injectable field of the application. AccountsUtil, QuabeLorNotificationManager,
     * FeatureToggleUtil and PushDeviceRegistrar are each built several times here, ending up as
     * separate instances in different fields and inside AccountMigrator and AccountLogoutUtil.
     * State held in one instance is not visible through another. Shared state lives only in the
     * memoized preferences managers, token manager, processor, Crashlytics updater,
     * device-security provider and event bus.
     */
    override fun injectApplication(application: QuabeLorApplication) {
        // A fresh helper, separate from the one that createAccountLogoutUtil builds at the end of
        // this method.
        application.xmAccountManagerHelper = createXmAccountManagerHelper()
        // The memoized app-level manager; AccountMigrator below receives the same object.
        application.appLevelSharedPreferencesManager = appLevelSharedPreferencesManagerProvider!!.get()
        application.xAnalyticsHelper = createAnalyticsHelper()
        application.xSharedPreferencesManager = xSharedPreferencesManagerProvider!!.get()
        // HomeUtil is built directly here, with no provider field or helper of its own.
        application.homeUtil = HomeUtil(
            ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule),
            xSharedPreferencesManagerProvider!!.get()
        )
        // SendMessageUtil takes Context and preferences in its constructor, but its
        // RetrofitFactory is set as a property afterwards. The object is stored on the application
        // only after that property is assigned.
        val sendMessageUtil = SendMessageUtil(
            ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule),
            xSharedPreferencesManagerProvider!!.get()
        )
        sendMessageUtil.retrofitFactory =
            XServicesModule_ProvidesRetrofitFactoryFactory.provideRetrofitFactory(servicesModule)
        application.sendMessageUtil = sendMessageUtil
        // AccountMigrator gets the shared app-level and preferences managers and the shared token
        // manager. It also gets a new notification manager, a new analytics helper and a starred
        // data source built directly through the module rather than through
        // starredDataSourceProvider.
        application.accountMigrator = AccountMigrator(
            appLevelSharedPreferencesManagerProvider!!.get(),
            ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule),
            xSharedPreferencesManagerProvider!!.get(),
            createQuabeLorNotificationManager(),
            XServicesModule_ProvidesRetrofitFactoryFactory.provideRetrofitFactory(servicesModule),
            firebaseTokenManagerProvider!!.get(),
            createAnalyticsHelper(),
            XServicesModule_ProvidesStarredDataSourceFactory.provideStarredDataSource(
                servicesModule,
                ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule),
                XServicesModule_ProvidesRetrofitFactoryFactory.provideRetrofitFactory(servicesModule),
                xSharedPreferencesManagerProvider!!.get()
            )
        )
        // A fresh AccountsUtil, separate from those held inside the migrator's dependencies,
        // EventsUtil, the registrars and AccountLogoutUtil.
        application.accountsUtil = createAccountsUtil()
        application.retrofitFactory =
            XServicesModule_ProvidesRetrofitFactoryFactory.provideRetrofitFactory(servicesModule)
        // MessagePresenter needs only the application Context.
        application.messagePresenter =
            MessagePresenter(ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule))
        application.deepLinkDecipherer = DeepLinkDecipherer()
        // NavigationController takes the application object rather than a Context, plus its own
        // PushDeviceRegistrar.
        application.navigationController = NavigationController(
            ProductionAndroidApplicationModule_ProvideApplicationFactory.provideApplication(applicationModule),
            xSharedPreferencesManagerProvider!!.get(),
            createPushDeviceRegistrar()
        )
        // NetworkErrorToaster reads the shared preferences manager, so it sees the same settings
        // as every other consumer.
        application.networkErrorToaster = NetworkErrorToaster(
            ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule),
            xSharedPreferencesManagerProvider!!.get()
        )
        // The first of three FeatureToggleUtil instances made in this method. NetworkHelper and
        // UpdateHelper below get the other two, and all three share the one processor.
        application.featureToggleUtil = createFeatureToggleUtil()
        application.alertsUtil =
            AlertsUtil(ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule))
        // EventsUtil is built empty and filled through five calls on AccountsUtil_MembersInjector:
        // time service, Context, RetrofitFactory, preferences manager and an AccountsUtil. It is
        // assigned to the application only after all five.
        val eventsUtil = EventsUtil()
        // A new TimeService is made here just for this EventsUtil.
        AccountsUtil_MembersInjector.injectTimeService(eventsUtil, TimeService())
        AccountsUtil_MembersInjector.injectEventsContext(
            eventsUtil,
            ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule)
        )
        AccountsUtil_MembersInjector.injectEventsRetrofitFactory(
            eventsUtil,
            XServicesModule_ProvidesRetrofitFactoryFactory.provideRetrofitFactory(servicesModule)
        )
        AccountsUtil_MembersInjector.injectEventsSharedPreferencesManager(
            eventsUtil,
            xSharedPreferencesManagerProvider!!.get()
        )
        // This AccountsUtil is another fresh instance, not the one stored in
        // application.accountsUtil.
        AccountsUtil_MembersInjector.injectEventsAccountsUtil(eventsUtil, createAccountsUtil())
        application.eventsUtil = eventsUtil
        // NetworkHelper gets a new FeatureToggleUtil and a new OrganizationConfigCache;
        // SettingActivity builds its own pair the same way.
        application.networkHelper = NetworkHelper(
            createFeatureToggleUtil(),
            OrganizationConfigCache(ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule))
        )
        // Both of these come from memoized providers, so they are the same objects that other
        // parts of the graph hold.
        application.crashlyticsPreferenceUpdater = crashlyticsPreferenceUpdaterProvider!!.get()
        application.featureToggleChanges = featureToggleProcessorProvider!!.get()
        // Another fresh notification manager, separate from those inside AccountMigrator and
        // AccountLogoutUtil.
        application.notificationManager = createQuabeLorNotificationManager()
        application.pushDeviceRegistrar = createPushDeviceRegistrar()
        // Constructed but not stored
        OrganizationConfigCache(ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule))
        XServicesModule_ProvideNotificationSoundInstallerFactory.provideNotificationSoundInstaller(
            servicesModule,
            ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule)
        )
        // AppUpdateManagerFactory.create from the Play Core library makes the update manager from
        // the Context. It is null-checked and then passed to UpdateHelper together with another
        // new FeatureToggleUtil and the application object.
        val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(
            ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule)
        )
        QuabeLorApplication_MembersInjector.checkNotNull(
            appUpdateManager,
            "Cannot return null from a non-@Nullable @Provides method"
        )
        application.updateHelper = UpdateHelper(
            appUpdateManager,
            createFeatureToggleUtil(),
            ProductionAndroidApplicationModule_ProvideApplicationFactory.provideApplication(applicationModule)
        )
        // The memoized token manager, the same instance held by every AccountsUtil built in this
        // method.
        application.firebaseTokenManager = firebaseTokenManagerProvider!!.get()
        application.buildMetadataUtil = BuildMetadataUtil()
        // A new ViewModelFactory whose map points at the same provider fields used by the
        // fragments.
        application.viewModelFactory = createViewModelProviderFactory()
        application.eventBus = eventBusProvider!!.get()
        // Constructed but not stored
        createEventsDataSource()
        ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule)
        TimeFromDateConverter()
        XServicesModule_ProvidesBatchDataSourceFactory.provideBatchDataSource(
            servicesModule,
            ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule),
            XServicesModule_ProvidesRetrofitFactoryFactory.provideRetrofitFactory(servicesModule),
            xSharedPreferencesManagerProvider!!.get()
        )
        XServicesModule_ProvidesFormDataSourceFactory.provideFormDataSource(
            servicesModule,
            ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule),
            XServicesModule_ProvidesRetrofitFactoryFactory.provideRetrofitFactory(servicesModule),
            xSharedPreferencesManagerProvider!!.get()
        )
        // AlertResponsesDataSource gets its own AlertsUtil, separate from application.alertsUtil,
        // and a new EventsDataSource with its own AccountsUtil.
        application.alertResponsesDataSource = AlertResponsesDataSource(
            AlertsUtil(ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule)),
            createEventsDataSource()
        )
        // Its AccountsUtil, notification manager and account helper are all new objects, not the
        // ones already stored on the application above.
        application.accountLogoutUtil = createAccountLogoutUtil()
        // The memoized provider, so this is the same object DeviceSecurityAuthenticationViewModel
        // receives.
        application.deviceSecurityProvider = deviceSecurityProviderProvider!!.get()
    }

    /**
     * Fills the three fields it has in common with injectDaggerInjectableFragment and then four
     * converters. Only TemporaryAbsenceGroupConverter needs setup after construction.
     */
    override fun injectTemporaryAbsenceDetailsFragment(fragment: TemporaryAbsenceDetailsFragment) {
        fragment.viewModelFactory = createViewModelProviderFactory()
        fragment.xApplication =
            ProductionAndroidApplicationModule_ProvideApplicationFactory.provideApplication(applicationModule)
        fragment.xSharedPreferencesManager = xSharedPreferencesManagerProvider!!.get()
        fragment.personConverter = XMPersonConverter()
        val groupConverter = TemporaryAbsenceGroupConverter()
        // The group converter receives its Context through a property, so it is assigned to the
        // fragment only after that step.
        groupConverter.context =
            ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule)
        fragment.groupConverter = groupConverter
        fragment.dateConverter = DateConverter()
        fragment.timeFromDateConverter = TimeFromDateConverter()
    }

    /**
     * Gives the activity its own NetworkHelper and AccountLogoutUtil, both built fresh, plus the
     * two shared preference managers.
     */
    override fun injectSettingActivity(activity: SettingActivity) {
        activity.networkHelper = NetworkHelper(
            createFeatureToggleUtil(),
            OrganizationConfigCache(ProductionAndroidApplicationModule_ProvideContextFactory.provideContext(applicationModule))
        )
        activity.xSharedPreferencesManager = xSharedPreferencesManagerProvider!!.get()
        activity.appLevelSharedPreferencesManager = appLevelSharedPreferencesManagerProvider!!.get()
        activity.accountLogoutUtil = createAccountLogoutUtil()
    }

    /**
     * Sets fields through XPreferenceFragment_MembersInjector rather than by direct assignment. It
     * passes the ViewModelFactory type from createViewModelFactory, not the
     * ViewModelProvider.Factory used by the other fragments, and a new AnalyticsHelper.
     */
    override fun injectXPreferenceFragment(fragment: XPreferenceFragment) {
        XPreferenceFragment_MembersInjector.injectViewModelFactory(fragment, createViewModelFactory())
        XPreferenceFragment_MembersInjector.injectSharedPreferencesManager(
            fragment,
            xSharedPreferencesManagerProvider!!.get()
        )
        XPreferenceFragment_MembersInjector.injectAppLevelPreferencesManager(
            fragment,
            appLevelSharedPreferencesManagerProvider!!.get()
        )
        XPreferenceFragment_MembersInjector.injectAccountLogoutUtil(
            fragment,
            createAccountLogoutUtil()
        )
        XPreferenceFragment_MembersInjector.injectAnalyticsHelper(
            fragment,
            createAnalyticsHelper()
        )
    }

    /**
     * Sets the three fields it has in common with injectTemporaryAbsenceDetailsFragment. The
     * factory is new on each call, while the application and the preferences manager are the same
     * objects every time.
     */
    override fun injectDaggerInjectableFragment(fragment: DaggerInjectableFragment) {
        fragment.viewModelFactory = createViewModelProviderFactory()
        fragment.xApplication =
            ProductionAndroidApplicationModule_ProvideApplicationFactory.provideApplication(applicationModule)
        fragment.xSharedPreferencesManager = xSharedPreferencesManagerProvider!!.get()
    }

    companion object {

        @JvmStatic
        fun create(): XMApplicationComponent {
            return Builder().build()
        }
    }

    /**
     * The constructor is internal, so code outside this Kotlin module can reach the component only
     * through create().
     */
    class Builder internal constructor() {
        private var applicationModule: ProductionAndroidApplicationModule? = null

        private var platformModule: ProductionAndroidPlatformModule? = null

        private var servicesModule: XServicesModule? = null

        private var zendeskServiceModule: ProductionZendeskServiceModule? = null

        private var viewModelModule: ProductionViewModelModule? = null

        /**
         * Each module still null is replaced with a new default instance before the component is
         * constructed, so the !! on every argument at the end always succeeds.
         */
        fun build(): XMApplicationComponent {
            if (applicationModule == null) {
                this.applicationModule = ProductionAndroidApplicationModule()
            }
            if (platformModule == null) {
                this.platformModule = ProductionAndroidPlatformModule()
            }
            if (servicesModule == null) {
                this.servicesModule = XServicesModule()
            }
            if (zendeskServiceModule == null) {
                this.zendeskServiceModule = ProductionZendeskServiceModule()
            }
            if (viewModelModule == null) {
                this.viewModelModule = ProductionViewModelModule()
            }
            // Module order here matches the private constructor's parameters; init then builds all
            // provider fields from them.
            return DaggerXMApplicationComponent(
                applicationModule!!, platformModule!!,
                servicesModule!!, zendeskServiceModule!!, viewModelModule!!
            )
        }
    }
}
