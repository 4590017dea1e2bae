/*
 * Turns incoming push messages into Android notifications and manages the per-account notification
 * channels they are posted to. dispatchMessage reads the account's repeat preferences and either
 * hands the message to the RepeatingAlarmManager or calls showNotification. showNotification
 * resolves a channel, builds the message notification and a group summary keyed by message type,
 * and posts both. Each account gets a channel group whose id is the account id, holding three
 * alert channels made by createAlertChannels and an on-call channel made on demand. Alert channels
 * must exist before an alert is shown, because resolveChannel only looks them up.
 */
package com.quabelor.xmobile.network.gcm

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.SystemClock
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.util.Log

import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.WorkManager

import com.google.common.base.Strings
import com.quabelor.xmobile.R
import com.quabelor.xmobile.common.response.ResponseOption
import com.quabelor.xmobile.model.gcm.GcmMessage
import com.quabelor.xmobile.model.gcm.GcmMessagePriority
import com.quabelor.xmobile.model.gcm.GcmMessageType
import com.quabelor.xmobile.sharedpreferences.XSharedPreferences
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.sharedpreferences.model.Account

import java.util.Locale
import java.util.StringJoiner

public class QuabeLorNotificationManager(
  private val context: Context,
  private val sharedPreferencesManager: XSharedPreferencesManager,
) {
  /**
   * Receives this instance; dispatchMessage passes repeating messages here instead of showing them
   * directly.
   */
  private val repeatingAlarmManager = RepeatingAlarmManager(notificationManager = this)

  /**
   * Registers a channel with the system and returns it. Its importance comes from the priority,
   * its sound is the default notification sound, vibration is always on, and the LED colour comes
   * from the account's preference.
   */
  private fun createNotificationChannel2(account: Account, channelGroup: NotificationChannelGroup,
      channelId: String, title: String, priority: GcmMessagePriority): NotificationChannel {
    // LOW and MEDIUM both map to IMPORTANCE_DEFAULT, so only HIGH channels get IMPORTANCE_HIGH;
    // any other priority throws.
    val channelPriority = when (priority) {
      GcmMessagePriority.LOW    ->
        NotificationManager.IMPORTANCE_DEFAULT
      GcmMessagePriority.MEDIUM -> NotificationManager.IMPORTANCE_DEFAULT
      GcmMessagePriority.HIGH   ->
        NotificationManager.IMPORTANCE_HIGH
      else                      -> throw IllegalArgumentException("Illegal priority: ${priority.name}")
    }
    val channel = NotificationChannel(channelId, title, channelPriority)
    channel.group = channelGroup.id

    val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    channel.setSound(soundUri, AudioAttributes.Builder().setUsage(8)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())

    val ledDefaultColor = Color.GREEN
    val ledColor = sharedPreferencesManager.getString2(account, XSharedPreferences.PREF_KEY_NOTIFICATION_LED_COLOR.getKeyString(context), null)
    // A stored value such as "#FF0000" is parsed; a string Color.parseColor cannot read throws
    // IllegalArgumentException. With no stored value, green is set as the colour, but the next
    // line leaves the lights off.
    val ledColorInt = if (ledColor.isNullOrEmpty()) ledDefaultColor else Color.parseColor(ledColor)
    channel.enableLights(!ledColor.isNullOrEmpty())
    channel.lightColor = ledColorInt

    channel.enableVibration(true)

    getNotificationManager().createNotificationChannel(channel)
    return channel
  }

  /**
   * Re-registers the account's group and its single on-call channel on every call, with MEDIUM
   * priority. The id format matches the one removed in deleteChannels.
   */
  private fun createOnCallChannel(account: Account): NotificationChannel {
    val group = createChannelGroup(account)
    val channelId = "${account.id}:${GcmMessageType.oncall_reminder}"
    val channelTitle = context.getString(R.string.on_call_reminders)
    return createNotificationChannel2(
        account,
        group,
        channelId,
        channelTitle,
        GcmMessagePriority.MEDIUM,
    )
  }

  private fun createChannelGroup(account: Account): NotificationChannelGroup {
    val channelGroupId = account.id
    var channelGroupTitle =
        StringJoiner(" ")
            .add(account.firstName).add(account.lastName).setEmptyValue(account.username)
            .toString()
    var hostUrl = account.host
    if (!Strings.isNullOrEmpty(hostUrl)) {
      // Replace protocol scheme with empty string
      hostUrl = hostUrl.replaceFirst("https?://".toRegex(), "")
    }
    channelGroupTitle = StringJoiner("\n")
        .add(channelGroupTitle).add(hostUrl).toString()
    val channelGroup = NotificationChannelGroup(channelGroupId, channelGroupTitle)
    getNotificationManager().createNotificationChannelGroup(channelGroup)
    return channelGroup
  }

  private fun getNotificationManager(): NotificationManager =
      context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

  /**
   * Alert channels are only looked up, so this returns null unless createAlertChannels already ran
   * for the account and priority. On-call channels are created each time.
   */
  private fun resolveChannel(account: Account, type: GcmMessageType,
      priority: GcmMessagePriority): NotificationChannel? = when (type) {
    GcmMessageType.alert           ->
      getNotificationManager().getNotificationChannel("${account.id}:${GcmMessageType.alert}:${priority.name}")
    GcmMessageType.oncall_reminder -> createOnCallChannel(account)
    else                           -> throw IllegalArgumentException("Unrecognized GCM message type: $type.")
  }

  private fun showNotification(message: GcmMessage) {
    // Closes open system dialogs, such as an expanded notification shade, then blocks the calling
    // thread for 500 ms before building anything.
    context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))

    SystemClock.sleep(500)

    // The defaults and the receive time are written back into the message object, so the caller
    // sees them afterwards.
    if (message.title.isNullOrEmpty()) {
      message.title = context.getString(R.string.no_subject)
    }
    if (message.body.isNullOrEmpty()) {
      message.body = context.getString(R.string.this_message_has_no_content)
    }
    message.dateReceived = System.currentTimeMillis()

    // Build the notification tray icon
    val eventIntent = FcmIntentActionFactory.createIntent(message, null)
    // The tap intent and every action intent use request code 0 with FLAG_CANCEL_CURRENT.
    eventIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
    val pendingIntent =
        PendingIntent.getActivity(context, 0, eventIntent, PendingIntent.FLAG_CANCEL_CURRENT)

    // The message's accountId must match a stored account, and notificationType and priority must
    // be set. Otherwise the !! operators throw before anything is posted.
    val account = sharedPreferencesManager.getAccount(message.accountId)
    // TODO - revisit priority
    val channel: NotificationChannel = resolveChannel(account!!, message.notificationType!!,
        message.priority!!
    )!!
    val channelId = channel.id

    // Build the notification
    val builder = NotificationCompat.Builder(context, channelId)
    builder.setSound(channel.sound)
    // The group key is the type name, shared with the summary below, so all messages of one type
    // are bundled under one summary.
    builder.setGroup(message.notificationType!!.name)
    builder.setSmallIcon(R.drawable.notification_center)
    builder.setColor(ContextCompat.getColor(context, R.color.xDarkGrey))
    builder.setAutoCancel(true)
    builder.setContentIntent(pendingIntent).setContentTitle(message.title)
    builder.setContentText(message.body)
    if (GcmMessageType.oncall_reminder == message.notificationType) {
      builder.setShowWhen(false)
      setBuilderIcon(builder, R.drawable.notification_center_oncall)
    } else {
      setBuilderIcon(builder, R.drawable.notification_center_alert)
    }

    // Add response buttons
    val responses: List<ResponseOption> =
        // TODO - Overflow item here
        if (GcmMessageType.oncall_reminder == message.notificationType) {
          emptyList() // OnCall notification does not have actions
        } else {
          // Blank responses are dropped first. Up to three remaining responses each become a
          // button. With more than three, only the first two are kept, plus a "more options"
          // button whose action is that label. For example, five responses give [r0, r1, more
          // options].
          val userResponses = message.userResponses.filter { it.isNotEmpty() };
          if (userResponses.isEmpty()) {
            emptyList()
          } else if (userResponses.size <= 3) {
            userResponses.map { it ->
              ResponseOption(text = it, action = it)
            }
          } else {
            listOf(ResponseOption(text = userResponses[0], action = userResponses[0]),
                ResponseOption(text = userResponses[1], action = userResponses[1]),
                ResponseOption(text = context.getString(R.string.more_options),
                    action = context.getString(R.string.more_options)),
                );
          }
        }
    for (responseOption in responses) {
      // This is the intent the activity provides
      val responseIntent = FcmIntentActionFactory.createIntent(message, responseOption)
      responseIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
      val responsePendingIntent =
          PendingIntent.getActivity(context, 0, responseIntent, PendingIntent.FLAG_CANCEL_CURRENT)
      // Each button fires its own activity intent that carries the chosen response option.
      val action = NotificationCompat.Action(R.mipmap.ic_launcher, responseOption.text,
          responsePendingIntent
      )
      builder.addAction(action)
    }

    // Choosing a style: Big Text for on-call reminders, Inbox otherwise
    val title = message.title
    val text = message.body
    // The body is parsed as HTML and only its plain text is shown in the expanded style, while the
    // collapsed content text set above keeps the raw body.
    val html: Spanned = Html.fromHtml(text)
    val strippedText = html.toString()
    val style: NotificationCompat.Style = if (GcmMessageType.oncall_reminder === message.notificationType)
    {
      val bigTextStyle = NotificationCompat.BigTextStyle()
      bigTextStyle.bigText(strippedText)
      bigTextStyle.setBigContentTitle(title)
      bigTextStyle
    }
    else
    {
      val inboxStyle = NotificationCompat.InboxStyle()
      inboxStyle.addLine(strippedText)
      inboxStyle.setBigContentTitle(title)
      inboxStyle
    }

    builder.setStyle(style)

    // The message notification is built here but posted only after its summary.
    val n = builder.build()

    // Push the notification to the notification tray
    val summaryChannel: NotificationChannel = resolveChannel(
        sharedPreferencesManager.getAccount(message.accountId)!!,
        message.notificationType!!,
        message.priority!!
    )!!
    // The summary uses the same group key and tap intent as the message, so tapping the bundle
    // opens the same screen.
    val summaryBuilder = NotificationCompat.Builder(context, summaryChannel.id)
    summaryBuilder.setGroupSummary(true)
    summaryBuilder.setGroup(message.notificationType!!.name)
    summaryBuilder.setGroupAlertBehavior(2)
    summaryBuilder.setSmallIcon(R.drawable.notification_center)
    summaryBuilder.setColor(context.getColor(R.color.xDarkGrey))
    summaryBuilder.setAutoCancel(true)
    summaryBuilder.setContentIntent(pendingIntent)

    if (GcmMessageType.oncall_reminder === message.notificationType)
    {
      summaryBuilder.setShowWhen(false)
      summaryBuilder.setLargeIcon(BitmapFactory.decodeResource(context.resources,
          R.drawable.notification_center_oncall
      ))
    }
    else
    {
      summaryBuilder.setLargeIcon(BitmapFactory.decodeResource(context.resources,
          R.drawable.notification_center_alert
      ))
    }

    val summaryNotification = summaryBuilder.build()
    // The summary id is the type's ordinal, so each type has at most one summary, and
    // cancelNotification removes it. The message id is the hash of notificationId, or 0 when it is
    // null, so messages without an id replace each other.
    getNotificationManager().notify(message.notificationType!!.ordinal, summaryNotification)
    getNotificationManager().notify(message.notificationId?.hashCode() ?: 0, n)
  }

  /**
   * Sets the drawable as the large icon. A BitmapDrawable's bitmap is used as it is; any other
   * drawable, such as a vector, is drawn onto a new ARGB_8888 bitmap of its intrinsic size. If the
   * resource gives no drawable, no large icon is set.
   */
  private fun setBuilderIcon(builder: NotificationCompat.Builder, @DrawableRes iconRes: Int) {
    ContextCompat.getDrawable(context, iconRes)?.let { icon ->
      val bitmap: Bitmap = if (icon is BitmapDrawable) {
        icon.bitmap
      } else {
        // Render the drawable into a bitmap of its intrinsic size
        val rendered = Bitmap.createBitmap(icon.intrinsicWidth, icon.intrinsicHeight,
            Bitmap.Config.ARGB_8888)
        val canvas = Canvas(rendered)
        icon.setBounds(0, 0, canvas.width, canvas.height)
        icon.draw(canvas)
        rendered
      }
      builder.setLargeIcon(bitmap)
    }
  }

  fun areNotificationsEnabled2(): Boolean = getNotificationManager().areNotificationsEnabled()

  fun cancelRepeatingAlarm() {
    // Cancels all WorkManager work with this tag, whatever enqueued it.
    WorkManager.getInstance(context).cancelAllWorkByTag("QuabeLorRepeatingAlarm")
  }

  /**
   * Must run for an account before its alert messages are shown. It registers the group and one
   * alert channel per priority, HIGH, MEDIUM and LOW, with ids of the form account id, type and
   * priority name.
   */
  fun createAlertChannels(account: Account) {
    val channelGroup = createChannelGroup(account)
    // Create channels here
    val priReq = listOf(GcmMessagePriority.HIGH, GcmMessagePriority.MEDIUM, GcmMessagePriority.LOW)
    for (priority in priReq) {
      val channelId = "${account.id}:${GcmMessageType.alert}:${priority.name}"
      val channelTitle = when (priority) {
        GcmMessagePriority.LOW    -> context.getString(R.string.low_priority_event)
        GcmMessagePriority.MEDIUM -> context.getString(R.string.medium_priority_event)
        GcmMessagePriority.HIGH   -> context.getString(R.string.high_priority_event)
        else                      -> throw IllegalArgumentException("Illegal priority: ${priority.name}")
      }
      createNotificationChannel2(account, channelGroup, channelId, channelTitle, priority)
    }
  }

  /**
   * Removes exactly the channel ids made by createAlertChannels and createOnCallChannel, then the
   * group whose id is the account id.
   */
  fun deleteChannels(account: Account) {
    val manager = getNotificationManager()
    // Delete channels here
    val priReq = listOf(GcmMessagePriority.HIGH, GcmMessagePriority.MEDIUM, GcmMessagePriority.LOW)
    for (priority in priReq) {
      manager.deleteNotificationChannel("${account.id}:${GcmMessageType.alert}:${priority.name}")
    }
    val channelId = "${account.id}:${GcmMessageType.oncall_reminder}"
    getNotificationManager().deleteNotificationChannel(channelId)
    val channelGroupId = account.id
    manager.deleteNotificationChannelGroup(channelGroupId)
  }

  fun ensureOnCallChannel(account: Account) {
    // TODO is this actually needed?
    createOnCallChannel(account)
  }

  fun createAppSettingsIntent(): Intent {
    val intent = Intent()
    intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName);
    // NEW_TASK lets this intent start an activity from a non-activity context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent
  }

  /**
   * Only removes the group summary posted for the type, whose id is the ordinal; individual
   * messages keep their own hash-based ids.
   */
  fun cancelNotification(type: GcmMessageType) {
    getNotificationManager().cancel(type.ordinal)
  }

  /**
   * On-call reminders are always shown at once. Alerts are repeated only when the account enables
   * repeating and the message's priority passes the stored minimum.
   */
  fun dispatchMessage(message: GcmMessage) {
    // On-call messages have no priority/channel segmentation
    // Alert messages are segmented by account, type, and priority
    val shouldRepeat: Boolean = if (GcmMessageType.oncall_reminder === message.notificationType)
    {
      false
    }
    else
    {
      val account = sharedPreferencesManager.getAccount(message.accountId)
      val prefRepNotificationEnabled: Boolean =
          sharedPreferencesManager.getBoolean2(account, XSharedPreferences.PREF_KEY_NOTIFICATION_REPEATING_NOTIFICATIONS_ENABLE.getKeyString(context), false)
      if (prefRepNotificationEnabled)
      {
        // TODO move the following handling b/c not supporting the UNKNOWN option
        val priorityMinimumOrDefault = GcmMessagePriority.parseOrUnknown(sharedPreferencesManager.getString2(
            account,
            XSharedPreferences.PREF_KEY_NOTIFICATION_REPEATING_NOTIFICATIONS_PRIORITY.getKeyString(context),
            "High"
        )?.uppercase(Locale.getDefault()))
        // Compares priorities in enum declaration order. An UNKNOWN message priority also passes
        // when the minimum is LOW.
        if (message.priority!! >= priorityMinimumOrDefault ||
            message.priority === GcmMessagePriority.UNKNOWN && priorityMinimumOrDefault === GcmMessagePriority.LOW
        ) true else false
      }
      else false
    }
    if (shouldRepeat)
    {
      val account = sharedPreferencesManager.getAccount(message.accountId)!!
      // Both values are stored as strings. The defaults are 3 repeats and 5 minutes, so 5 × 60 ×
      // 1000 = 300000 ms between repeats. A non-numeric stored value throws here, before the try
      // block below.
      val numberOfTimesToRepeat: Int =
          sharedPreferencesManager.getString2(account, XSharedPreferences.PREF_KEY_NOTIFICATION_REPEATING_NOTIFICATIONS_TIMES_TO_REPEAT.getKeyString(context), "3")!!
              .toInt()
      val millisecondsBetweenEachRepeat =
          sharedPreferencesManager.getString2(account, XSharedPreferences.PREF_KEY_NOTIFICATION_REPEATING_NOTIFICATIONS_FREQUENCY.getKeyString(context), "5")!!
              .toLong() * 60 * 1000
      try
      {
        // On failure, only an error is logged; the message is not shown as a fallback.
        repeatingAlarmManager.scheduleAlarm(message, numberOfTimesToRepeat, millisecondsBetweenEachRepeat)
      }
      catch (e: Exception)
      {
        Log.e(TAG, "Unable to create repeating alarm for GcmMessage $message. User will not be alerted.", e)
      }
    }
    else
    {
      showNotification(message)
    }
  }

  fun replaceNotification(gcmMessage: GcmMessage) {
    val mgr = getNotificationManager()
    // Cancels the message's previous notification by the same hash-based id that showNotification
    // posts under, then posts it again.
    mgr.cancel(gcmMessage.notificationId?.hashCode() ?: 0)
    showNotification(gcmMessage)
  }

  companion object
  {
    private val TAG: String = QuabeLorNotificationManager::class.java.simpleName
  }
}
