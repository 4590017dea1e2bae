/*
 * Schedules repeated re-posting of a push notification with WorkManager: scheduleAlarm serializes
 * the GcmMessage to JSON, builds a chain of delayed one-time work requests that all carry that
 * JSON, enqueues the chain as unique work keyed by notification id, and posts the notification
 * right away. Each RepeatingAlarmWorker later reads the JSON back with the same shared mapper and
 * posts the notification again through the application's notification manager.
 */
package com.quabelor.xmobile.network.gcm

import android.content.Context
import android.util.Log
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.PropertyAccessor
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.model.gcm.GcmMessage
import java.io.IOException
import java.util.Collections
import java.util.concurrent.TimeUnit

class RepeatingAlarmManager(private val notificationManager: QuabeLorNotificationManager) {
    companion object {
        private val tag = RepeatingAlarmManager::class.java.simpleName
        /**
         * Shared by scheduleAlarm and the worker, so writing and reading use the same settings:
         * fields of any visibility are serialized, and an unknown enum value is read as the enum's
         * default value instead of failing.
         */
        private val messageMapper = ObjectMapper()
                .registerModule(KotlinModule())
                .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
                .enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)!!
    }

    /**
     * Posts the notification now and queues count later re-posts, each waiting timeout
     * milliseconds. Example: count=3 gives the first request plus two chained ones, three in all;
     * count of 1 or less gives only the first request.
     */
    @Throws(IOException::class)
    fun scheduleAlarm(gcmMessage: GcmMessage, count: Int, timeout: Long) {
        // Serialized once; every request in the chain gets this same string under the "GcmMessage"
        // key that the worker reads.
        val json = messageMapper.writeValueAsString(gcmMessage)

        val firstWorkRequest = OneTimeWorkRequestBuilder<RepeatingAlarmWorker>()
                .setInputData(Data.Builder().putString("GcmMessage", json).build())
                .setInitialDelay(timeout, TimeUnit.MILLISECONDS)
                .addTag("QuabeLorRepeatingAlarm")
                .build()

        // One unique name per notificationId with REPLACE, so rescheduling the same notification
        // drops its pending chain. A null id yields the shared name "QuabeLorRepeatingAlarm:null".
        var workContinuation = WorkManager.getInstance()
                .beginUniqueWork("QuabeLorRepeatingAlarm:${gcmMessage.notificationId}", ExistingWorkPolicy.REPLACE, Collections.singletonList(firstWorkRequest))

        // Runs count-1 times because the first request is already in the continuation; with
        // count=3, i takes 0 and 1.
        for (i in 0 until count-1) {
            val workRequest = OneTimeWorkRequestBuilder<RepeatingAlarmWorker>()
                    .setInputData(Data.Builder().putString("GcmMessage", json).build())
                    .setInitialDelay(timeout, TimeUnit.MILLISECONDS)
                    .addTag("QuabeLorRepeatingAlarm")
                    .build()

            // then() makes this request wait until the previous one finishes, so the re-posts run
            // one after another, each with its own delay, not all at once.
            workContinuation = workContinuation.then(Collections.singletonList(workRequest))
        }

        workContinuation.enqueue()

        // Runs after enqueue, so the first showing does not wait for any worker.
        notificationManager.replaceNotification(gcmMessage)
    }

    /**
     * Must be constructible by WorkManager, so it gets the notification manager from the
     * application context instead of a constructor argument.
     */
    class RepeatingAlarmWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
        override fun doWork(): Result {
            try {
                val gcmMessage = messageMapper.readValue(inputData.getString("GcmMessage")!!, GcmMessage::class.java)

                (applicationContext as QuabeLorApplication).notificationManager.replaceNotification(gcmMessage)
            } catch (e: IOException) {
                Log.e(tag, "Unable to deserialize PushMessageContext. Cannot process alarm.", e)
            }

            // Success is returned even when reading fails, so the later requests chained after
            // this one still run.
            return Result.success()
        }
    }
}
