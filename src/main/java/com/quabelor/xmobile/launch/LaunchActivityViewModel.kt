package com.quabelor.xmobile.launch

import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.databinding.LaunchActivityBinding
import com.quabelor.xmobile.migration.AccountMigrator
import com.quabelor.xmobile.mvvm.NavigationController
import com.quabelor.xmobile.mvvm.ViewModel
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

/**
 * View model of the LaunchActivity: runs the launch tasks and then routes to the next screen.
 */
class LaunchActivityViewModel : ViewModel() {

    init {
        AndroidSchedulers.mainThread()
    }

    /**
     * The 'lateinit' property accessor will throw an UninitializedPropertyAccessException if the value is
     * accessed before assignment, which is preferable to performing null checks before every access.
     */
    lateinit var application: QuabeLorApplication

    lateinit var splashFadeInAnimation: Completable

    lateinit var splashFadeOutAnimation: Completable

    lateinit var progressCircle: ProgressCircleViewModel

    private val splashDelayMillis = 800L

    /**
     * Lazy so that the lateinit application is read on first use, not at construction.
     */
    private val navigationControllerLazy: Lazy<NavigationController> = lazy { application.navigationController }
    private val accountMigratorLazy: Lazy<AccountMigrator> = lazy { application.accountMigrator }
    private val preferencesLazy: Lazy<XSharedPreferencesManager> = lazy { application.sharedPreferencesManager }

    private var launchTasks: Completable? = null

    override fun getView() = super.getView() as LaunchActivity

    override fun onStart() {
        super.onStart()
        startLaunchTasks()
    }

    fun startLaunchTasks() {
        // Only one launch chain runs at a time. Later calls do nothing until doFinally clears the
        // field, and then a new chain can start.
        if (launchTasks == null) {
            // Order: fade in, then show progress. Next, migration and an 800 ms timer run in
            // parallel, so progress stays up at least 800 ms even when migration is instant. Then
            // progress is hidden, the splash fades out only when there is no account, and the
            // screen routes.
            val newLaunchTasks =
                Completable.mergeArray(
                    splashFadeInAnimation.andThen(
                        Completable.fromCallable {
                            progressCircle.showProgress()
                        })
                )
                    .andThen(
                        Completable.mergeArray(
                            accountMigratorLazy.value.migrateAllAccounts(),
                            Completable.timer(splashDelayMillis, TimeUnit.MILLISECONDS)
                        )
                            // The timer ends on a computation thread; the progress circle, the
                            // fade-out animation and the routing touch views, so they run on the
                            // main thread.
                            .observeOn(AndroidSchedulers.mainThread())
                            .andThen(Completable.fromCallable {
                                progressCircle.hideProgress()
                            }
                            )
                    )
                    .andThen(when {
                        // This runs when the chain is built, before migration, so it sees the
                        // account stored at that moment.
                        preferencesLazy.value.getCurrentAccount() == null -> splashFadeOutAnimation
                        else -> Completable.complete()
                    })
                    .doFinally {
                        // doFinally runs on completion, error or disposal. Routing happens only if
                        // a view is still attached.
                        clearLaunchTasks()
                        if (isAttachedToView) routeAfterLaunch(this)
                    }

            // Results are ignored here; the routing in doFinally is the only follow-up.
            newLaunchTasks.subscribe({ }, { })
            launchTasks = newLaunchTasks
        }
    }

    override fun onStop() {
        super.onStop()
        // Keeps the progress circle from staying visible after the screen stops.
        progressCircle.hideProgress()
    }

    override fun onViewAttached(visible: Boolean) {
        val binding: LaunchActivityBinding = getView().binding as LaunchActivityBinding
        binding.setProgressViewModel(progressCircle)
    }

    private fun clearLaunchTasks() {
        launchTasks = null
    }

    companion object {
        /**
         * Opens the device picker for a complete stored account, otherwise starts the login.
         */
        private fun routeAfterLaunch(model: LaunchActivityViewModel) {
            val currentAccount = model.preferencesLazy.value.getCurrentAccount()
            // A null account counts as incomplete and goes to login.
            if (currentAccount?.isComplete() == true) {
                model.navigationControllerLazy.value.showDevicePicker()
            }
            else model.navigationControllerLazy.value.startLogin(true, false, null, null)
        }
    }
}
