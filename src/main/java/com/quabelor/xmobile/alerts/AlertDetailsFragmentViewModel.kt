/*
 * Loads an alert and its event for a detail screen, fills the view with them, and turns
 * response-option choices into response inputs that go either to the view or onto the event bus.
 * The owner injects ids and collaborators through the setters before the view attaches;
 * onViewAttached then binds the view, and onResume starts the request. onAlertLoaded stores the
 * alert and event, which later response handling depends on, and replays any pending action. A
 * response choice goes through handleResponseOption for validation, and from there to an options
 * dialog whose callback is onResponseSelected. linkifyMessage wraps bare web URLs in highlight
 * markup and leaves URLs that already sit in HTML attributes or anchors as they are.
 */
package com.quabelor.xmobile.alerts

import android.net.Uri
import android.text.SpannableString
import android.text.format.DateUtils
import android.text.style.URLSpan
import android.text.util.Linkify

import androidx.lifecycle.Lifecycle

import com.google.common.base.Function
import com.google.common.base.Preconditions
import com.google.common.base.Optional
import com.google.common.base.Strings
import com.google.common.collect.ImmutableList
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.databinding.AlertDetailsBinding
import com.quabelor.xmobile.model.Alert
import com.quabelor.xmobile.model.AlertNotificationType
import com.quabelor.xmobile.model.gcm.GcmMessage
import com.quabelor.xmobile.model.xm.XMEvent
import com.quabelor.xmobile.model.xm.XMNotificationPointer
import com.quabelor.xmobile.model.xm.XMResponseInput
import com.quabelor.xmobile.model.xm.XMResponseInputBuilder
import com.quabelor.xmobile.model.xm.XMResponseOption
import com.quabelor.xmobile.model.xm.XMSourceType
import com.quabelor.xmobile.mvvm.NetworkErrorToaster
import com.quabelor.xmobile.mvvm.ViewModel
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel
import com.quabelor.xmobile.service.AlertResponsesDataSource
import com.quabelor.xmobile.service.retrofit.FeatureToggleUtil
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.utils.MiscUtil
import com.quabelor.xmobile.utils.retrofit.FragmentResumeAwareRetrofitErrorConsumer
import com.quabelor.xmobile.login.LoggedOutDialog
import com.quabelor.xmobile.widget.respondcomment.RespondCommentViewModel

import cz.kinst.jakub.viewmodelbinding.ViewInterface

import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date

import org.greenrobot.eventbus.EventBus

import retrofit2.HttpException

class AlertDetailsFragmentViewModel : ViewModel() {
    /**
     * Both ids stay 0 until their setters run, and onResume sends whatever values are set at that
     * point.
     */
    private var eventId: Long = 0
    private var alertId: Long = 0

    /**
     * Assigned in onViewAttached, so any method that touches the view before attachment throws
     * UninitializedPropertyAccessException.
     */
    lateinit private var view: AlertDetailsViewInterface

    /**
     * Nullable, but onResume dereferences it with !!, so it must be set before the first resume.
     */
    var preferencesManager: XSharedPreferencesManager? = null

    /**
     * Holds the same object as view, cast to another interface; dialTelUrl forwards it with the
     * number.
     */
    lateinit var telCallerGranter: TelCallerGranter
    lateinit private var responsesDataSource: AlertResponsesDataSource
    /**
     * Used inside onViewAttached, so setProgressCircleViewModel must run before the view attaches.
     */
    lateinit private var progressCircleViewModel: ProgressCircleViewModel
    lateinit private var featureToggleUtil: FeatureToggleUtil
    lateinit private var eventBus: EventBus
    lateinit private var networkErrorToaster: NetworkErrorToaster

    /**
     * When it carries an accountId that matches a stored account, onResume activates that account
     * before loading.
     */
    private var gcmMessage: GcmMessage? = null
    /**
     * Action text replayed once the alert loads; onResponseSelected clears it.
     */
    private var pendingAction: String? = null

    /**
     * Kept so that onViewDetached can cancel an in-flight load.
     */
    private var requestDisposable: Disposable? = null

    /**
     * Both stay null until a load succeeds; respondWithOption and onResponseSelected dereference
     * them with !!, so they need a completed load.
     */
    private var alert: Alert? = null
    private var event: XMEvent? = null

    /**
     * getView() must implement both interfaces and also be an AlertDetailsFragment, or one of
     * these casts throws ClassCastException.
     */
    override fun onViewAttached(firstAttachment: Boolean) {
        telCallerGranter = getView() as TelCallerGranter
        view = getView() as AlertDetailsViewInterface
        ((getView() as AlertDetailsFragment).getBinding() as AlertDetailsBinding).setProgressViewModel(progressCircleViewModel)
    }

    override fun bindView(view: ViewInterface<*, *>?) {
        super.bindView(view)
    }

    override fun onResume() {
        super.onResume()
        //switch to the account the notification was sent to
        if (gcmMessage != null && gcmMessage!!.accountId != null &&
                preferencesManager!!.getAccount(gcmMessage!!.accountId) != null) {
            val account = preferencesManager!!.getAccount(gcmMessage!!.accountId)
            if (account != null) {
                preferencesManager!!.activateAccount(account)
            }
        }

        val eventId = eventId
        val alertId = alertId

        // Progress shows and responses are disabled for the duration of the request; onAlertLoaded
        // hides the progress again.
        progressCircleViewModel.showProgress()
        view.setResponsesEnabled(false)

        val account = preferencesManager!!.getCurrentAccount()
        // Success goes to onAlertLoaded; a 401 shows the logged-out dialog for the current
        // account; any other error shows a toast and the view's load-error state.
        requestDisposable = responsesDataSource.getAlertResponses(alertId, eventId, account!!)
                .subscribe(
                        { this.onAlertLoaded(it) },
                        object : FragmentResumeAwareRetrofitErrorConsumer(getView() as AlertDetailsFragment) {
                            override fun onUnauthorized(exception: HttpException) {
                                LoggedOutDialog().show(preferencesManager!!.getCurrentAccount()!!, this@AlertDetailsFragmentViewModel.getActivity())
                            }

                            override fun onOtherError(throwable: Throwable) {
                                networkErrorToaster.showUnexpectedError()
                                this@AlertDetailsFragmentViewModel.
                                        view.showLoadError()
                            }
                        })
    }

    /**
     * Disposing here stops a late result or error from reaching a detached view.
     */
    override fun onViewDetached(finalDetachment: Boolean) {
        if (requestDisposable != null) {
            requestDisposable!!.dispose()
        }
        super.onViewDetached(finalDetachment)
    }

    /**
     * First option whose text matches exactly; absent when the event has not loaded or nothing
     * matches.
     */
    private fun findResponseOption(text: String): Optional<XMResponseOption> {
        Preconditions.checkArgument(text != null)

        if (event != null) {
            for (option in event!!.responseOptions!!.data) {
                if (text == option.text) {
                    return Optional.of(option)
                }
            }
        }
        return Optional.absent()
    }


    /**
     * Dialog callback: selectedOption is the chosen button label. A null selectedOption does
     * nothing. It returns null to satisfy Function<String, Void>.
     */
    fun onResponseSelected(selectedText: String, selectedOption: String?): Void? {
        if (selectedOption != null) {
            // True only when the option flags joinConference, the event is not an external bridge
            // and the product tier is not free; an unmatched option gives false.
            val joinConference = findResponseOption(selectedText)
                    .transform({ xmResponseOption -> xmResponseOption!!.joinConference && !event!!.isExternalBridge() })
                    .or(false) && !featureToggleUtil.isFreeProductTier
            // Blank or empty redirect URLs become absent, so InboxRedirectTarget only gets a real
            // URL.
            val redirectUrl = findResponseOption(selectedText)
                    .transform({ xmResponseOption -> Optional.fromNullable(Strings.emptyToNull(xmResponseOption!!.redirectUrl)) })
                    .or(Optional.absent<String>())
            val responseInput = buildResponseInput(alert!!, selectedText)

            // Cleared so that a later reload does not replay this action.
            pendingAction = null

            // Matched against localized labels; the cancel label, or any other text, matches
            // neither branch and nothing happens.
            if (selectedOption == getString(R.string.respond_now)) {
                if (joinConference) {
                    view.joinConference(responseInput)
                } else {
                    eventBus.post(AlertsEventResult.forSendResponse(responseInput, AlertsEventResult.InboxRedirectTarget(redirectUrl)))
                }
            } else if (selectedOption == getString(R.string.respond_with_comment)) {
                val nextStep =
                        if (joinConference)
                            RespondCommentViewModel.JoinConferenceNextStep
                        else
                            RespondCommentViewModel.SendResponseNextStep(redirectUrl)

                view.showRespondComment(nextStep, responseInput)
            }
        }
        return null
    }

    /**
     * Result is dropped if the view is below STARTED; alert and event then keep their earlier
     * values.
     */
    fun onAlertLoaded(result: Pair<Alert, XMEvent>) {
        if (!view.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            XLog.e("AlertDetailsFragmentViewModel",
                    "Alert response loaded but fragment is no longer started - Aborting")
            return
        }

        alert = result.first
        event = result.second

        view.showProgress()
        val alert = result.first
        val event = result.second
        // A null or empty subject falls back to the no_subject string, which also becomes the
        // toolbar title.
        val subject = if (alert.subject != null && !alert.subject!!.isEmpty())
            alert.subject
        else
            getString(R.string.no_subject)
        val escapedHtmlMessage = alert.escapedHtmlMessage
        val senderName = getFormattedString(R.string.alert_by, alert.senderName)

        val creationTime = alert.creationDate
        view.showAlertDetails(subject!!, escapedHtmlMessage, senderName, creationTime, event)
        // Options are shown only when there is at least one and the alert is neither an INITIATION
        // nor a CONCLUSION notification.
        if (event.responseOptions!!.data.size > 0 &&
                alert.type != AlertNotificationType.INITIATION &&
                alert.type != AlertNotificationType.CONCLUSION) {
            view.showResponseOptions(event.responseOptions!!.data)
        } else {
            view.hideResponseOptions()
        }
        view.setToolbarTitle(subject)

        val context = getContext()

        // Today's alerts show only the time pattern; older ones get a "MMM dd " prefix, e.g. a
        // month and day followed by the time.
        val dateFormat = if (DateUtils.isToday(creationTime))
            String.format("%s%s", "", MiscUtil.getTimeFormatPattern(context))
        else
            String.format("%s%s", "MMM dd ", MiscUtil.getTimeFormatPattern(context))

        val date = SimpleDateFormat(dateFormat).format(Date(creationTime))

        view.setDateLabel(date)

        view.scrollTo(0)

        // HTML wins when both escapedHtmlMessage and message exist. Text is used when message is
        // non-empty and not the literal "Undefined". Only the text and empty branches call
        // setLoadingState(false), which re-enables responses.
        if (escapedHtmlMessage != null && alert.message != null) {
            view.showHtmlMessage(escapedHtmlMessage)
        } else if (alert.message != null && !alert.message!!.isEmpty() && alert.message != "Undefined") {
            setLoadingState(false)
            view.showTextMessage(alert.message!!)
        } else {
            setLoadingState(false)
            view.showEmptyMessage()
        }

        progressCircleViewModel.hideProgress()

        // The more_options label opens the more-options view; any other text goes through
        // handleResponseOption, which ignores it unless it is valid for this event.
        if (!Strings.isNullOrEmpty(pendingAction)) {
            if (pendingAction!!.equals(getString(R.string.more_options))) {
                view.showMoreOptions()
            } else {
                handleResponseOption(pendingAction!!, event)
            }
        }
    }

    /**
     * Points the notification at the alert id as a string, and records the response text, the
     * ANDROID source and the view's source name.
     */
    fun buildResponseInput(alert: Alert, responseText: String): XMResponseInput {
        Preconditions.checkArgument(true)

        val builder = XMResponseInputBuilder()
        builder.setNotification(XMNotificationPointer(alert.id.toString()))
        builder.setResponse(responseText)
        builder.setSource(XMSourceType.ANDROID)
        builder.setDeviceName(view.getSourceName())

        return builder.build()
    }

    fun getAlert(): Alert? {
        return alert
    }

    /**
     * Logs a tracking event first; event must already be loaded.
     */
    fun respondWithOption(optionText: String) {
        (getActivity().getApplication() as QuabeLorApplication).trackEvent("XmSendResponse")
        handleResponseOption(optionText, event!!)
    }

    fun handleResponseOption(responseOptionText: String, event: XMEvent) {
        var isValidResponseOption = false

        // With no options on the event, only the remove label (case ignored) is valid; otherwise
        // the text must equal an option's text exactly.
        if (event.responseOptions!!.data.isEmpty() &&
                responseOptionText.equals(getString(R.string.response_xm_remove), ignoreCase = true)) {
            isValidResponseOption = true
        } else {
            for (xmResponseOption in event.responseOptions!!.data) {
                if (xmResponseOption.text == responseOptionText) {
                    isValidResponseOption = true
                    break
                }
            }
        }

        if (!isValidResponseOption) {
            return
        }

        // This comparison is case-sensitive against the uppercased label, so only text in that
        // exact form is posted directly; any other valid text opens the dialog.
        val option = getString(R.string.response_xm_remove).uppercase()

        if (option.equals(responseOptionText)) {
            val responseInput = buildResponseInput(alert!!, responseOptionText)
            eventBus!!.post(AlertsEventResult.forSendResponse(responseInput, AlertsEventResult.InboxRedirectTarget(Optional.absent())))
        } else {
            // The dialog's callback passes the original option text plus the tapped label into
            // onResponseSelected.
            view.showOptionsDialog(responseOptionText,
                    arrayOf(getString(R.string.respond_now), getString(R.string.respond_with_comment), getString(R.string.cancel)),
                    Function<String, Void> { text -> onResponseSelected(responseOptionText, text) })
        }
    }

    fun setEventId(eventId: Long) {
        this.eventId = eventId
    }

    fun setAlertId(alertId: Long) {
        this.alertId = alertId
    }

    fun setEventBus(eventBus: EventBus) {
        this.eventBus = eventBus
    }

    fun setNetworkErrorToaster(networkErrorToaster: NetworkErrorToaster) {
        this.networkErrorToaster = networkErrorToaster
    }

    fun setGcmMessage(gcmMessage: GcmMessage?) {
        this.gcmMessage = gcmMessage
    }

    fun setResponsesDataSource(responsesDataSource: AlertResponsesDataSource) {
        this.responsesDataSource = responsesDataSource
    }

    fun setProgressCircleViewModel(progressCircleViewModel: ProgressCircleViewModel) {
        this.progressCircleViewModel = progressCircleViewModel
    }

    fun setPendingAction(pendingAction: String?) {
        this.pendingAction = pendingAction
    }

    fun setFeatureToggleUtil(featureToggleUtil: FeatureToggleUtil) {
        this.featureToggleUtil = featureToggleUtil
    }

    /**
     * Escaping '#' keeps Uri.parse from reading the rest as a fragment, e.g. "tel:123#45" becomes
     * "tel:123%2345".
     */
    fun dialTelUrl(telPhoneNumber: String) {
        val escapedUri = telPhoneNumber.replace("#", "%23")

        eventBus.post(AlertsEventResult.forCallTelUrl(telCallerGranter, Uri.parse(escapedUri)))
    }

    /**
     * Passes the negated flag to both view setters, and shows or hides the progress circle to
     * match.
     */
    fun setLoadingState(loadingEnabled: Boolean) {
        view.setResponsesEnabled(!loadingEnabled)
        view.setLoading(!loadingEnabled)

        if (loadingEnabled) {
            progressCircleViewModel.showProgress()
        } else {
            progressCircleViewModel.hideProgress()
        }
    }

    /**
     * Rebuilds the message piece by piece; buffer marks the end of the text already copied to
     * output.
     */
    fun linkifyMessage(message: String): String {

        val annotatedMessage = SpannableString(message)

        //Find the web URLs in the message
        Linkify.addLinks(annotatedMessage, Linkify.WEB_URLS)

        val spans = annotatedMessage.getSpans(0, annotatedMessage.length, URLSpan::class.java)
        val spansMutableIterator = Arrays.asList(*spans).listIterator()

        var buffer = 0
        val output = StringBuilder()

        while (spansMutableIterator.hasNext()) {
            val span = spansMutableIterator.next()

            val url = span.url

            // Skipped spans leave buffer unchanged, so their text is copied verbatim with the next
            // chunk.
            if (url.endsWith(".dtd")) {
                continue
            }

            val spanStart = annotatedMessage.getSpanStart(span)
            var spanEnd = annotatedMessage.getSpanEnd(span)


            var attributeExists: Optional<String> = Optional.absent()
            for (attributePrefix in urlAttributePrefixes) {
                val attributeOffset = spanStart - attributePrefix.length

                if (message.indexOf(attributePrefix, attributeOffset) == attributeOffset) {
                    attributeExists = Optional.of(attributePrefix)
                    break
                }
            }

            if (attributeExists.isPresent()) {

                // For `<a href="U">U</a>`, the following span is the link text; it is consumed so
                // that the whole anchor is copied untouched.
                if (attributeExists.get() == "href=\"" && spansMutableIterator.hasNext()) {
                    // already an href, skip the next span
                    val hrefSpan = spansMutableIterator.next()
                    spanEnd = annotatedMessage.getSpanEnd(hrefSpan)
                }

                // Attribute URLs are copied raw, from buffer through the span end.
                output.append(annotatedMessage.subSequence(buffer, spanEnd))
            } else {

                val beforeLinkCharSequence = annotatedMessage.subSequence(buffer, spanStart)
                output.append(beforeLinkCharSequence)

                val beforeLinkPortion = beforeLinkCharSequence.toString()

                // Inside an open anchor when the last "href=" comes after the last "</a"; when
                // neither occurs, both are -1 and a new anchor is inserted.
                val lastHrefIndex = beforeLinkPortion.lastIndexOf("href=")
                val lastClosingAnchor = beforeLinkPortion.lastIndexOf("</a")

                val insertNewAnchor = lastClosingAnchor >= lastHrefIndex

                if (insertNewAnchor) {

                    //Wrap the link text in the highlight markup

                    val linkTextSequence = annotatedMessage.subSequence(spanStart, spanEnd)

                    // The highlight template receives the URL and the visible link text.
                    output.append(getFormattedString(R.string.web_url_highlight, url, linkTextSequence))

                } else {
                    //Already within an <a> tag, can't insert <a> inside <a>
                    val linkTextSequence = annotatedMessage.subSequence(spanStart, spanEnd)

                    output.append(linkTextSequence)
                }
            }

            buffer = spanEnd
        }

        //Copy unspanned remaining text.
        val lastPortionSuffix = message.substring(buffer)

        output.append(lastPortionSuffix)

        return output.toString()
    }

    /**
     * Implemented by the attached view, which onViewAttached casts from getView().
     */
    interface AlertDetailsViewInterface {
        fun showRespondComment(nextStep: RespondCommentViewModel.NextStep, responseInput: XMResponseInput)
        fun getSourceName(): String
        fun showOptionsDialog(title: String,
                              options: Array<String>,
                              callback: Function<String, Void>)

        fun showTextMessage(message: String)
        fun showHtmlMessage(message: String)
        fun showEmptyMessage()

        fun scrollTo(y: Int)
        fun showMoreOptions()
        fun setDateLabel(date: String)
        fun showProgress()
        fun showResponseOptions(responseOptions: List<XMResponseOption>)
        fun hideResponseOptions()
        fun setLoading(loading: Boolean)
        fun setToolbarTitle(title: String)
        fun joinConference(responseInput: XMResponseInput)
        fun showAlertDetails(subject: String?, htmlMessage: String?, senderName: String, creationTime: Long, event: XMEvent)
        /**
         * Read by onAlertLoaded's STARTED check.
         */
        val lifecycle: Lifecycle
        fun setResponsesEnabled(enabled: Boolean)
        fun showLoadError()
    }

    /**
     * Sent alongside the tel Uri in the call event posted by dialTelUrl.
     */
    interface TelCallerGranter {
        val isTelCallAllowed: Boolean
    }

    /**
     * Prefixes are checked in list order and the first match stops the search; only href=" changes
     * behavior, by consuming the next span.
     */
    companion object {

        //Attribute prefixes that mark a URL as already being part of HTML markup
        private val urlAttributePrefixes = ImmutableList.of<String>(
                "href=\"", "src=\"", "xmlns=\"", "codebase=\"", "cite=\"",
                "background=\"", "action=\"", "longdesc=\"", "profile=\"", "usemap=\"",
                "classid=\"", "codebase=\"", "data=\"", "formaction=\"", "icon=\"",
                "manifest=\"", "poster=\"", "archive=\"", "classid=\"", "dsync=\""
        )
    }
}
