/*
 * Fetches the schedule from the mobile API with Retrofit and RxJava on the main thread, and fans
 * each outcome out to public callback lists that callers fill. A success builds a
 * `ScheduleViewCalculator` from the schedule. A failure builds one over a null schedule, then runs
 * either the unauthorized or the failure callbacks. Each outcome ends in `cancel`, which runs the
 * dispose callbacks and releases the subscription. The chosen filter is saved to shared
 * preferences.
 */
package com.quabelor.xmobile.schedule

import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.model.schedule.Schedule
import com.quabelor.xmobile.ui.resource.ResourcePath
import com.quabelor.xmobile.ui.resource.ScheduleResource
import com.quabelor.xmobile.utils.retrofit.RetrofitErrorConsumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import java.util.TimeZone
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.HttpException

class ScheduleQuery(private val application: QuabeLorApplication) {
    /**
     * Null until the first load resolves. After a failure it holds a calculator with no dates.
     */
    var calculator: ScheduleViewCalculator? = null
        private set
    private var disposable: Disposable? = null
    /**
     * Each list is copied with `toList` before dispatch, so a callback may add or remove entries
     * while it runs.
     */
    val completeCallbacks = mutableListOf<() -> Unit>()
    val successCallbacks = mutableListOf<(Schedule) -> Unit>()
    val unauthorizedCallbacks = mutableListOf<(HttpException) -> Unit>()
    val failureCallbacks = mutableListOf<(Throwable) -> Unit>()
    val disposeCallbacks = mutableListOf<() -> Unit>()

    /**
     * Starts from the saved filter, or ALL when none is saved. Every assignment is written back.
     */
    var filter: ScheduleFilter = if (application.sharedPreferencesManager.getScheduleFilter() != null) application.sharedPreferencesManager.getScheduleFilter()!! else ScheduleFilter.ALL
        set(filter) {
            field = filter
            application.sharedPreferencesManager.saveScheduleFilter(filter)
        }

    val today: LocalDate
        get() = LocalDate.now()

    /**
     * 89 days after today, so the span from today through this date covers 90 days.
     */
    val endDate: LocalDate
        get() = today.plusDays(89)

    /**
     * Runs the dispose callbacks each time it is called. Clearing `disposable` makes a repeat call
     * skip the dispose.
     */
    private fun cancel() {
        disposeCallbacks.toList().forEach { fn -> fn() }
        disposable?.dispose()
        disposable = null
    }

    fun loadSchedule() {
        val factory = application.retrofitFactory

        // Throws if there is no current account.
        val account = application.sharedPreferencesManager.currentAccount!!
        val zoneId = ZoneId.systemDefault()
        // Midnight today in the system zone, formatted with its UTC offset.
        val startDateText = today.atStartOfDay().atZone(zoneId).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

        val maybe = factory.createRetrofit(application, account, ResourcePath.MOBILE_API_VER_01, ScheduleResource::class.java)
                .getSchedule(TimeZone.getDefault().id, true, filter.filterName, true, startDateText, 91, 3001)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { completeCallbacks.toList().forEach { fn -> fn() } }
                .doOnSuccess { schedule ->
                    calculator = ScheduleViewCalculator(schedule)

                    // The calculator is assigned first so success callbacks can read it.
                    successCallbacks.toList().forEach { fn -> fn(schedule) }
                    cancel()
                }
                .doOnError(object : RetrofitErrorConsumer(401) {
                    // Receives the HTTP failures that `RetrofitErrorConsumer` routes to the
                    // unauthorized branch.
                    override fun onUnauthorized(httpException: HttpException) {
                        // Replaces any earlier calculator so readers don't see stale dates after a
                        // failure.
                        calculator = ScheduleViewCalculator(null)

                        unauthorizedCallbacks.toList().forEach { fn ->
                            fn(httpException)
                        }
                        cancel()
                    }

                    override fun onOtherError(throwable: Throwable) {
                        calculator = ScheduleViewCalculator(null)
                        failureCallbacks.toList().forEach { fn ->
                            fn(throwable)
                        }
                        cancel()
                    }
                }).toMaybe().onErrorComplete()

        // Cancel once the request completes, then subscribe
        val onComplete = Action { cancel() }
        // `onErrorComplete` turns errors into completion, so `onComplete` also runs `cancel` after
        // each failure. This is also why `subscribe()` needs no error handler.
        disposable = maybe.doOnComplete(onComplete).subscribe()
    }
}
