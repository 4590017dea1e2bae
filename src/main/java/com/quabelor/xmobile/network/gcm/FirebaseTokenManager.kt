/*
 * Keeps the Firebase Cloud Messaging token that the server holds for each account's device in step
 * with the token on the handset. Tokens come from three places: a value stored in private
 * preferences, a fresh Firebase request with timed retries, and tokens pushed into a relay, each
 * of which queues a background job. Both the relay job and updateServerDevices end in
 * updateDevicesWithToken. It rewrites matching server devices account by account and only then
 * stores the new token, so a failed pass can be repeated against the old one. The instance id is
 * looked up separately and cached.
 */
package com.quabelor.xmobile.network.gcm

import android.content.Context
import android.util.Log
import androidx.core.util.Pair
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.common.base.Strings
import com.google.firebase.iid.FirebaseInstanceId
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.Relay
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.model.devices.xmdevices.AndroidPushXMDevice
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.ui.resource.DevicesResource
import com.quabelor.xmobile.ui.resource.ResourcePath
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Notification
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Built with the context, preference manager and Retrofit factory that updateDevicesWithToken
 * needs; constructing it also starts the subscription to tokenRelay.
 */
class FirebaseTokenManager(
        private val context: Context,
        private val sharedPreferencesManager: XSharedPreferencesManager,
        private val retrofitFactory: RetrofitFactory
) {
    /**
     * Holds the latest token and replays it to each new subscriber; its one subscriber, set up in
     * init, turns every value into a queued job.
     */
    private val tokenRelay: Relay<String> = BehaviorRelay.create()
    private val disposables = CompositeDisposable()
    /**
     * Cold: every subscription asks Firebase for a token again, and nothing here stores the
     * result.
     */
    private val firebaseTokenSingle: Single<String>
    /**
     * The instance id is looked up on first subscription; cache() replays that first outcome,
     * success or error, to every later subscriber.
     */
    val cachedTokenSingle: Single<String>

    /**
     * The Firebase instance id (used as this device's mobile device id), looked up once and cached;
     * the same as [cachedTokenSingle].
     */
    val cachedToken: Single<String>
        get() = cachedTokenSingle

    init {
        Log.i(logTag, "Listening to token registration subject for new tokens...")
        disposables.add(tokenRelay
                .observeOn(Schedulers.io())
                .subscribe({
                    XLog.logError(logTag, "Received notification of new token. Scheduling work request to update devices.")

                    // The token reaches the worker as input data under "token". The job waits for
                    // a network connection, and each Result.retry from the worker lengthens the
                    // wait exponentially from a 2 second base.
                    val updateServerTokenWorker = OneTimeWorkRequest.Builder(UpdateServerTokenWorker::class.java)
                            .setInputData(Data.Builder()
                                    .putString("token", it)
                                    .build())
                            .setConstraints(Constraints.Builder()
                                    .setRequiredNetworkType(NetworkType.CONNECTED)
                                    .build())
                            .setBackoffCriteria(
                                    BackoffPolicy.EXPONENTIAL,
                                    Duration.ofSeconds(2)).build()
                    WorkManager.getInstance().enqueue(listOf(updateServerTokenWorker))
                }, { XLog.logErrorThrowable(logTag, "Error getting registration token", it) }))

        firebaseTokenSingle = Single.create<String> { source ->
            XLog.logDebug(logTag, "Requesting new Firebase token")
            try {
                // getToken blocks, which is why this Single is subscribed on the io scheduler
                // below; the non-null assertion turns a null token into an exception, so the retry
                // path handles that case as well.
                source.onSuccess(FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM")!!)
            } catch (e: Exception) {
                XLog.logWarningThrowable(logTag, "Unable to get Firebase token", e)
                source.onError(e)
            }
        }
                .toFlowable()
                // Up to 5 retries, waiting 2^attempt seconds before each one
                .retryWhen {
                    // Pairs each failure with attempt numbers 1 to 5. After the fifth failed retry
                    // the range is exhausted, so the stream ends with no value and falls to
                    // onErrorResumeNext.
                    it.zipWith(Flowable.range(1, 5), BiFunction<Throwable, Int, Int> { _, attempt ->
                        return@BiFunction attempt
                    })
                            .flatMap { attemptNum ->
                                XLog.logWarning(logTag, "Retrying to get Firebase token: Attempt $attemptNum/5")
                                // Attempts 1 to 5 wait 2, 4, 8, 16 and 32 seconds, so a token that
                                // never arrives is given up after six requests and about 62
                                // seconds of waiting.
                                return@flatMap Flowable.timer(Math.pow(2.0, attemptNum.toDouble()).toLong(), TimeUnit.SECONDS)
                            }
                }
                .singleOrError()
                .onErrorResumeNext {
                    XLog.logDebugThrowable(logTag, "Error getting Firebase token", it)
                    Single.error<String>(it)
                }
                .subscribeOn(Schedulers.io())

        cachedTokenSingle = Single.create<String>({ emitter ->
                    val firebaseInstanceIdClient = FirebaseInstanceId.getInstance()
                    // Completes through Play services task listeners, and it emits the instance
                    // id, not the messaging token.
                    firebaseInstanceIdClient.instanceId
                            .addOnSuccessListener { emitter.onSuccess(it.id) }
                            .addOnFailureListener { emitter.onError(it) }
                })
                        .subscribeOn(Schedulers.io())
                .cache()
    }
    
    /**
     * Prefers the token saved by updateDevicesWithToken. Only when none is saved does it ask
     * Firebase, and the fetched value is not written back.
     */
    val token: Single<String>
        get() = context
                .getSharedPreferences("XGcmCommunicationsService", Context.MODE_PRIVATE)
                .getString("registration_id", null)
                ?.let {
                    Single.just(it)
                } ?: run {
                    firebaseTokenSingle
                }

    /**
     * Pairs the stored token with a fresh one through materialize, so an absent stored token or a
     * failed fetch still yields notifications for zip. With stored A and fetched B, zip yields (A,
     * B) and then (null, null) from the two completions. A failed fetch yields (A, null). The
     * filter keeps only pairs that carry a fetched token.
     */
    fun updateServerDevices(): Completable =
            Observable.zip<Notification<String>, Notification<String>, Pair<String?, String?>>(
                    (context
                            .getSharedPreferences("XGcmCommunicationsService", Context.MODE_PRIVATE)
                            .getString("registration_id", null)
                            ?.let { Maybe.just(it) }
                            ?: Maybe.empty<String>())
                           .toObservable()
                           .materialize(),
                    firebaseTokenSingle
                            .toObservable()
                            .materialize()) { currentToken, newToken -> Pair(currentToken.value, newToken.value) }
                    .observeOn(Schedulers.io())
                    .filter { it.second != null }
                    .flatMapCompletable {
                        try {
                            XLog.logError(logTag, "Processing request to update server devices.")
                            // Runs synchronously on the io thread, because the update blocks on
                            // its network calls.
                            updateDevicesWithToken(
                                    it.first!!,
                                    it.second!!,
                                    context,
                                    sharedPreferencesManager,
                                    retrofitFactory)
                        } catch (e: Exception) {
                            // Failures are ignored here; the stream still completes
                        }
                        Completable.complete()
                    }

    /**
     * Queued by the relay subscription in init. It casts the application context to
     * QuabeLorApplication to reach that object's preferences and Retrofit factory.
     */
    class UpdateServerTokenWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
        override fun doWork(): Result {
            return try {
                XLog.logError(logTag, "Work request to update device FCM token starting.")
                (applicationContext as QuabeLorApplication).let {
                    updateDevicesWithToken(
                            it.getSharedPreferences("XGcmCommunicationsService", Context.MODE_PRIVATE).getString("registration_id", null)!!,
                            inputData.getString("token")!!,
                            it,
                            it.sharedPreferencesManager,
                            it.retrofitFactory)
                }
                Result.success()
            } catch (e: Exception) {
                // Any exception, including a missing stored or input token, makes WorkManager run
                // the job again later under the backoff set when it was queued.
                Result.retry()
            }
        }
    }

    companion object {
        private val logTag = FirebaseTokenManager::class.java.simpleName

        @JvmStatic
        fun updateDevicesWithToken(
                currentToken: String,
                newToken: String,
                context: Context,
                sharedPreferencesManager: XSharedPreferencesManager,
                retrofitFactory: RetrofitFactory) {
            // Equal tokens mean there is nothing to do, so a repeated call after a successful run
            // makes no server requests.
            if (currentToken != newToken) {
                val accounts = try {
                    XLog.logError(logTag, "Updating FCM devices locally and on the server with token.")
                    sharedPreferencesManager.activeAccounts
                } catch (e: Exception) {
                    XLog.logWarning(logTag, "Unable to update devices with Firebase FCM token. Will continue to retry.")
                    // Rethrown so the caller decides: the worker turns it into a retry.
                    throw e
                }

                try {
                    // Each account is read and posted in turn with blockingGet, so this must run
                    // off the main thread.
                    accounts.forEach {
                        val deviceId = sharedPreferencesManager.getDevice(it)?.id
                        // Accounts whose device id fails Strings.isNullOrEmpty are skipped without a
                        // server call.
                        if (!Strings.isNullOrEmpty(deviceId)) {
                            val resource = retrofitFactory
                                    .createRetrofit(
                                            context,
                                            it,
                                            ResourcePath.MOBILE_API_VER_01,
                                            DevicesResource::class.java)
                                    .getDeviceSingle(deviceId)
                                    .blockingGet()

                            // Only devices still carrying the old token change. After a partial
                            // failure, a repeated run therefore skips devices already moved to the
                            // new token.
                            if (resource is AndroidPushXMDevice && !Strings.isNullOrEmpty((resource).registrationId) && resource.registrationId == currentToken) {
                                resource.registrationId = newToken
                                resource.targetName = null
                                
                                XLog.logError(logTag, "Updating device ${resource.id} with new token...")

                                val updatedDevice = retrofitFactory
                                        .createRetrofit(
                                                context,
                                                it,
                                                ResourcePath.MOBILE_API_VER_01,
                                                DevicesResource::class.java)
                                        .postMyDeviceSingle(resource)
                                        .blockingGet()
                                
                                XLog.logError(logTag, "Saving updated device in preferences.")
                                // The copy returned by the server is saved, not the locally edited
                                // one.
                                sharedPreferencesManager.saveDevice(it, updatedDevice)
                            }
                        }
                    }
                    // The new token is stored only after every account has been handled. If any
                    // account throws, the old token stays stored and the next attempt compares
                    // against it again.
                    XLog.logError(logTag, "Saving updated token in preferences.")
                    context
                            .getSharedPreferences("XGcmCommunicationsService", Context.MODE_PRIVATE)
                            .edit()
                            .putString("registration_id", newToken)
                            .remove("appVersion")
                            .remove("onServerExpirationTimeMs")
                            .apply()
                    XLog.logError(logTag, "Done updating devices with new Firebase FCM token.")
                } catch (e: Exception) {
                    XLog.logWarning(logTag, "Unable to update devices with Firebase FCM token. Will continue to retry.")
                    // The worker turns this into Result.retry, while updateServerDevices swallows
                    // it.
                    throw e
                }
            } else {
                XLog.logError(logTag, "No update to server devices necessary. Current token and new token are the same. ")
            }
        }
    }
}
