/*
 * Turns each view intent for a form detail screen into a stream of partial states. Initialize
 * loads the form and the starred list, and also scenario details when a scenario is given. It
 * fills the form's sections with the scenario's recipients, bridge, priority and custom values. It
 * then emits Loading followed by a Data, Prompt or Error state. Initialize also sets workflowName,
 * formName and either scenario or form, which star, unstar and send read later, so it must run
 * first. Send and hierarchy edits work on the form held in the current state, not on a fresh copy.
 */
package com.quabelor.xmobile.feature.send.view.model

import android.content.Context

import com.quabelor.xmobile.R
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.feature.send.view.data.FormDataSource
import com.quabelor.xmobile.feature.send.view.data.SendDataSource
import com.quabelor.xmobile.feature.send.view.data.StarredDataSource
import com.quabelor.xmobile.feature.send.view.intent.FormDetailsIntent
import com.quabelor.xmobile.feature.send.view.state.FormDetailsAction
import com.quabelor.xmobile.feature.send.view.state.FormDetailsPartialState
import com.quabelor.xmobile.feature.send.view.state.FormDetailsState
import com.quabelor.xmobile.model.AttachmentTokenState
import com.quabelor.xmobile.model.ConfBridgeDetail
import com.quabelor.xmobile.model.ConferenceBridgeType
import com.quabelor.xmobile.model.form.Form
import com.quabelor.xmobile.model.properties.HierarchyProperty
import com.quabelor.xmobile.model.properties.Property
import com.quabelor.xmobile.model.scenario.Scenario
import com.quabelor.xmobile.model.scenario.ScenarioDetails
import com.quabelor.xmobile.model.scenario.ScenarioMultipleValuesPropertyValue
import com.quabelor.xmobile.model.scenario.ScenarioSingleValuePropertyValue
import com.quabelor.xmobile.model.section.ConfBridgeSection
import com.quabelor.xmobile.model.section.ConfBridgeTypeSettings
import com.quabelor.xmobile.model.section.CustomSection
import com.quabelor.xmobile.model.section.EmptySection
import com.quabelor.xmobile.model.section.HandlingOptionsSection
import com.quabelor.xmobile.model.section.RecipientSection
import com.quabelor.xmobile.model.sendEvent.SendEvent
import com.quabelor.xmobile.model.xm.XMForm
import com.quabelor.xmobile.model.xm.XMScenarioReference
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.model.RxMviViewModel
import com.quabelor.xmobile.service.retrofit.FeatureToggleUtil

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3

import java.util.concurrent.Callable

import retrofit2.HttpException

/**
 * The data sources supply the network and starred-list streams. featureToggleUtil decides the
 * free-tier limits on starring and sending with a conference bridge, and context resolves the
 * label of the "create new bridge" entry.
 */
class FormDetailsViewModel(private val context: Context,
                           private val formDataSource: FormDataSource,
                           private val sendDataSource: SendDataSource,
                           private val starredDataSource: StarredDataSource,
                           private val featureToggleUtil: FeatureToggleUtil): RxMviViewModel() {

    /**
     * Set only by Initialize and later read by Send. Reading it before Initialize has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var workflowName: String
    /**
     * Set only in the scenario branch of Initialize, and it takes precedence over form in the star
     * and unstar handlers.
     */
    private var scenario: Scenario? = null
    /**
     * Set only in the form-only branch of Initialize. In the scenario branch the lambda's local
     * form shadows this field and leaves it null.
     */
    private var form: Form? = null

    /**
     * Starts as the form's name and is overwritten in the scenario branch with the loaded form's
     * name, or "" when that name is null. Send passes it to the server.
     */
    lateinit var formName: String
    private val detailsState: FormDetailsState = FormDetailsState()

    override val initialState: MviState
        get() = detailsState

    /**
     * Wraps any throwable it receives as an Error partial state, with no mapping by HTTP code.
     */
    override fun handleError(error: Throwable): MviPartialState<*> {
        return FormDetailsPartialState.Error(error)
    }

    override fun processIntent(intent: MviIntent): Observable<out MviPartialState<*>> {
        // The cast throws ClassCastException for any intent that is not a FormDetailsIntent, so
        // the when below only has to cover the FormDetailsIntent cases.
        intent as FormDetailsIntent
        return when (intent) {
            is FormDetailsIntent.Initialize -> {
                // The scenario branch needs the scenario's plan, form and id to be non-null, and
                // each !! throws otherwise.
                if (intent.scenario != null) {
                    scenario = intent.scenario
                    workflowName = intent.scenario.plan!!.name
                    formName = intent.scenario.form!!.name
                    // combineLatest emits only after all three sources have emitted once. It emits
                    // again whenever the starred list emits again, and each time it rebuilds the
                    // state from the latest values. The details and form errors become pairs, so
                    // they never end the combined stream.
                    Observable.combineLatest(sendDataSource
                            .getScenarioDetails(intent.scenario.id!!)
                            .map { scenarioDetails -> Pair<ScenarioDetails?, FormDetailsPartialState?>(scenarioDetails, null) }
                            .onErrorReturn { throwable ->
                                XLog.d("EventListViewModel", "GetScenarioDetails failed.", throwable)
                                // Maps the failure to a prompt by HTTP status. For example, a 404
                                // or 500 becomes ScenarioUnavailableMessage, and any non-HTTP
                                // error or unlisted code becomes an Error state.
                                return@onErrorReturn when (throwable) {
                                    is HttpException -> {
                                        when (throwable.code()) {
                                            401 -> Pair(null, FormDetailsPartialState.Prompt(FormDetailsAction.UnauthorizedMessage, true))
                                            408 -> Pair(null, FormDetailsPartialState.Prompt(FormDetailsAction.TimeoutMessage, false))
                                            500, 404 -> Pair(null, FormDetailsPartialState.Prompt(FormDetailsAction.ScenarioUnavailableMessage, false))
                                            403 -> Pair(null, FormDetailsPartialState.Prompt(FormDetailsAction.ScenarioForbiddenMessage, false))
                                            else -> Pair(null, FormDetailsPartialState.Error(throwable))
                                        }
                                    }
                                    else -> Pair(null, FormDetailsPartialState.Error(throwable))
                                }

                            }
                            .toObservable(),
                                    getFormOrErrorPartialState(workflowName, formName).toObservable(),
                                    starredDataSource.getStarredScenarios(),
                                    Function3<Pair<ScenarioDetails?, FormDetailsPartialState?>, Pair<com.quabelor.xmobile.model.Form?, FormDetailsPartialState?>,
                                            List<XMScenarioReference>, FormDetailsPartialState>
                                    { scenarioDetailsAndErrorPair, formAndErrorPair, miniForms ->
                                val scenarioDetails = scenarioDetailsAndErrorPair.first
                                // This form is the freshly loaded one and is distinct from the
                                // form field.
                                val form = formAndErrorPair.first
                                        // The order of the cases sets priority. A scenario error
                                        // wins over a form error, and both win over the empty-form
                                        // prompt, so Data is built only when neither load failed
                                        // and the form has a visible section.
                                        when {
                                            scenarioDetailsAndErrorPair.second != null -> scenarioDetailsAndErrorPair.second!!
                                            formAndErrorPair.second != null -> formAndErrorPair.second!!
                                            hasNoVisibleSections(form) -> FormDetailsPartialState.Prompt(FormDetailsAction.EmptyForm, true)
                                            scenarioDetails != null && form != null -> {
                                                // Overwrites the formName field that the later Send
                                                // uses.
                                                this.formName = form.name ?: ""
                                                // The starred flag compares ids with the current
                                                // starred list, so a new emission of that list can
                                                // flip it.
                                                val scenarioIsStarred = miniForms.any { it.id == intent.scenario.id }
                                                // Only the first RecipientSection is filled. Its
                                                // items stay as loaded when the scenario has no
                                                // recipient list.
                                                form.sections.filterIsInstance<RecipientSection>().firstOrNull()?.apply {
                                                    scenarioDetails.recipients?.recipient?.let { this.items = it }
                                                }
                                                // A null conferenceBridge on the scenario leaves the
                                                // section's selection as getFormOrErrorPartialState
                                                // set it.
                                                form.sections.filterIsInstance<ConfBridgeSection>().firstOrNull()?.apply {
                                                    val bridge = scenarioDetails.conferenceBridge
                                                    bridge?.let {
                                                        val confBridge = ConfBridgeDetail(it)
                                                        bridge.type?.let {
                                                            // the bridge type is matched by its position in the enum
                                                            when (it.ordinal) {
                                                                // Ordinal 2 picks QUABELOR_BRIDGE and 3 picks
                                                                // EXTERNAL_BRIDGE. Any other ordinal, or a null
                                                                // type, keeps the bridge's type and gives it the
                                                                // "create new" label as its name.
                                                                2 -> confBridge.type =
                                                                    ConferenceBridgeType.QUABELOR_BRIDGE
                                                                3 -> confBridge.type =
                                                                    ConferenceBridgeType.EXTERNAL_BRIDGE
                                                                else -> confBridge.name = context.getString(R.string.create_new_quabelor_bridge)
                                                            }
                                                        } ?: run { confBridge.name = context.getString(R.string.create_new_quabelor_bridge)}
                                                        // The built ConfBridgeDetail replaces the section's
                                                        // current selection.
                                                        this.selectedConferenceBridge = confBridge
                                                    }
                                                }
                                                // The item is found by name prefix, and its values
                                                // are replaced by one normalised string. For
                                                // example, "HIGH" becomes "high" and then "High".
                                                // Nothing changes if no item matches.
                                                scenarioDetails.priority?.let {
                                                    form.sections.filterIsInstance<HandlingOptionsSection>().firstOrNull()?.apply {
                                                        val priorityProperty: Property? = this.items.find { item ->
                                                            item.name.startsWith(":system:handling:priority")
                                                        }
                                                        if (priorityProperty != null) {
                                                            priorityProperty.values = listOf(it.lowercase().capitalize())
                                                        }
                                                    }
                                                }
                                                // Scenario properties are looked up by the
                                                // property's name. A single value replaces the
                                                // values only when it is non-null, while a
                                                // multi-value entry always replaces them.
                                                form.sections.filterIsInstance<CustomSection>().forEach {
                                                    it.items.forEach { property ->
                                                        val propertyFromScenario = scenarioDetails.properties?.get(property.name)
                                                        if (propertyFromScenario is ScenarioSingleValuePropertyValue) {
                                                            setPropertyValueIfNotNull(property, propertyFromScenario.value)
                                                        } else if (propertyFromScenario is ScenarioMultipleValuesPropertyValue) {
                                                            property.values = propertyFromScenario.values
                                                        }
                                                    }
                                                }
                                                // Each emission reads the free-tier flag again.
                                                val isFreeProductTier = featureToggleUtil.isFreeProductTier()
                                                // In this branch the versions slot receives the
                                                // scenario's name, while the form branch passes the
                                                // form's name.
                                                val workwayVersions = scenarioDetails.name
                                                val workwayName = workflowName

                                                // Starring is disabled only on the free tier and
                                                // only when the form has at least one
                                                // ConfBridgeSection.
                                                val disableStarForm = isFreeProductTier && hasConfBridgeSection(form)
                                                FormDetailsPartialState.Data(workflowName,
                                                        form,
                                                        scenarioDetails,
                                                        workwayVersions,
                                                        workwayName,
                                                        formName,
                                                        scenarioIsStarred,
                                                        disableStarForm,
                                                        isFreeProductTier
                                                )
                                            }
                                            else -> {
                                                // Reached when both loads returned nothing without
                                                // reporting an error.
                                                FormDetailsPartialState.Error(java.lang.IllegalStateException("Not enough form and scenario information is set."))
                                            }
                                        }
                                    }).startWith(FormDetailsPartialState.Loading)
                } else {
                   // The form-only branch requires the form, its plan and its name to be non-null.
                   // Only the loaded form and the starred forms list are combined, and there are
                   // no scenario details.
                   form = intent.form!!
                   workflowName = intent.form.plan!!.name
                   formName = intent.form.name!!
                   Observable.combineLatest(getFormOrErrorPartialState(workflowName, formName).toObservable(),
                           starredDataSource.getStarredForms(), BiFunction<Pair<com.quabelor.xmobile.model.Form?, FormDetailsPartialState?>, List<XMForm>, FormDetailsPartialState> { formAndErrorPair, miniForms ->
                               val form = formAndErrorPair.first
                               // The same order applies here: a load error comes first, then the
                               // empty-form prompt, then Data.
                               when {
                                   formAndErrorPair.second != null -> formAndErrorPair.second!!
                                   hasNoVisibleSections(form) -> FormDetailsPartialState.Prompt(FormDetailsAction.EmptyForm, true)
                                   form != null -> {
                                       val isFreeProductTier = featureToggleUtil.isFreeProductTier()
                                       val workwayVersions = form.name
                                       val workwayName = workflowName
                                       // The form counts as starred when any starred form shares
                                       // its id.
                                       val formStarred = miniForms.any { it.id == intent.form.id}
                                       val disableStarForm = isFreeProductTier && hasConfBridgeSection(form)

                                       // Data carries null scenario details and a null form name
                                       // in this branch.
                                       FormDetailsPartialState.Data(workflowName, form, null, workwayVersions,
                                               workwayName, null, formStarred,
                                               disableStarForm, isFreeProductTier
                                       )
                                   }
                                   else -> {
                                       // Reached only when the form load gave neither a form nor
                                       // an error.
                                       FormDetailsPartialState.Error(java.lang.IllegalStateException("One of form or error must be set."))
                                   }
                               }
                           }).startWith(FormDetailsPartialState.Loading)
               }
            }
            is FormDetailsIntent.UpdateDocumentUploadState -> {
               // The send button is disabled while an attachment is uploading and enabled in every
               // other upload state.
               val sendButtonEnabled = intent.uploadState != AttachmentTokenState.UPLOADING
                Observable.just(FormDetailsPartialState.UpdateDocumentUploadState(intent.uploadState, sendButtonEnabled))
            }
            is FormDetailsIntent.UnstarItem -> {
                // Scenario is checked first, so a screen opened from a scenario stars the scenario
                // and never the form. If Initialize never ran, the result is NoOperation.
                when {
                    scenario != null -> starScenario(scenario!!, false)
                    form != null -> starForm(form!!, false)
                    else -> Observable.just(FormDetailsPartialState.NoOperation)
                }
            }
            is FormDetailsIntent.StarItem -> {
                when {
                    scenario != null -> starScenario(scenario!!, true)
                    form != null -> starForm(form!!, true)
                    else -> Observable.just(FormDetailsPartialState.NoOperation)
                }

            }
            is FormDetailsIntent.Send -> {
                // This flag lets the free-tier bridge prompt below be passed on a second Send.
                val bridgeDialogConfirmed = intent.isBridgeDialogConfirmed
                // The form is taken from the current view state, so edits already applied to that
                // object are sent.
                state.value.let {
                    val form = (it as FormDetailsState?)?.form
                    when {
                        // A missing form or one that fails isValid is stopped before any network
                        // call.
                        form == null || !form.isValid() -> Observable.just(FormDetailsPartialState.Prompt(FormDetailsAction.InvalidForm, true))
                        (featureToggleUtil.isFreeProductTier() && form.containsConferenceBridge() && !bridgeDialogConfirmed) ->
                            Observable.just(FormDetailsPartialState.Prompt(FormDetailsAction.PromptComponentsExcluded, false))
                        else -> {
                            // Without a scenario the event carries a null scenario id.
                            val event = SendEvent(form, scenario?.id)
                            // On success the response id and formName are passed to the
                            // tracking-report redirect.
                            formDataSource.sendEvent(workflowName, formName, event).map<FormDetailsPartialState> { response ->
                                FormDetailsPartialState.RedirectToTrackingReport(response.id, formName)
                            }.onErrorReturn { error ->
                                XLog.d("EventListViewModel", "GetForm failed.", error)
                                // Only 401 and 403 become prompts here, and every other failure
                                // becomes an Error state.
                                if (error is HttpException) {
                                    when (error.code()) {
                                        401 -> FormDetailsPartialState.Prompt(FormDetailsAction.UnauthorizedMessage, true)
                                        403 -> FormDetailsPartialState.Prompt(FormDetailsAction.SendFormForbiddenMessage, true)
                                        else -> FormDetailsPartialState.Error(error)
                                    }
                                } else {
                                    FormDetailsPartialState.Error(error)
                                }
                            }.toObservable()
                        }
                }
                }
            }
            is FormDetailsIntent.HierarchyPropertyChanged -> {
                // The matching property in the current state's form is changed in place, and
                // NoOperation is emitted, so this intent produces no new partial state.
                state.value.let {
                    val form = (it as FormDetailsState?)?.form
                    var property: Property? = null

                    if (form != null) {

                        // Only items of CustomSection sections are searched. The first
                        // HierarchyProperty with the same name gets the new values, and nothing
                        // happens when none matches or the form is null.
                        val properties = mutableListOf<Property>()
                        form.sections.filterIsInstance<CustomSection>().forEach { properties.addAll(it.items) }

                        property = properties.find { it is HierarchyProperty && it.name == intent.property.name }
                    }
                    property?.values = intent.property.values
                    Observable.just(FormDetailsPartialState.NoOperation)
                }
            }
            is FormDetailsIntent.Back -> {
                val promptAttachmentLossIfRequired = intent.promptAttachmentLossIfRequired
                // The flag is passed through unchanged for the view to act on.
                return Observable.just(FormDetailsPartialState.Back(promptAttachmentLossIfRequired))
            }
        }
    }

    /**
     * Loads the form and reorders the first ConfBridgeSection's bridge list. It returns (form,
     * null) on success or (null, prompt or Error) on failure, so callers can combine it without
     * the stream failing.
     */
    private fun getFormOrErrorPartialState(workflowName: String, formName: String): Single<Pair<com.quabelor.xmobile.model.Form?, FormDetailsPartialState?>> {
        return formDataSource.getFormDetails(workflowName, formName)
                .map { form: com.quabelor.xmobile.model.Form ->
                    form.sections.filterIsInstance<ConfBridgeSection>().firstOrNull()?.let {
                        // The work happens on a mutable copy, which is assigned back to items at
                        // the end.
                        val confBridgeList = it.items.toMutableList()
                        val bridgeTypeSetting = it.bridgeTypeSetting

                        // Unless only external bridges are allowed, creating a new bridge is offered as the first choice
                        if (ConfBridgeTypeSettings.EXTERNAL_BRIDGES_ONLY != bridgeTypeSetting) {
                            // Both contains and remove depend on how ConfBridgeDetail defines
                            // equality.
                            val createNewQuabeLorBridge = ConfBridgeDetail().apply {
                                this.name = context.getString(R.string.create_new_quabelor_bridge)
                            }

                            // The new entry is selected only when the list did not already hold
                            // one. For example, [A, B] becomes [new, A, B] with new selected,
                            // while [A, new] becomes [new, A] and the selection is left unchanged.
                            if (!confBridgeList.contains(createNewQuabeLorBridge)) {
                                it.selectedConferenceBridge = createNewQuabeLorBridge
                            }

                            // Removing before inserting keeps one matching entry at index 0 rather
                            // than adding a second.
                            confBridgeList.remove(createNewQuabeLorBridge)
                            confBridgeList.add(0, createNewQuabeLorBridge)
                        }
                        else {
                            // With external bridges only, a lone bridge is preselected. With zero
                            // or several bridges, this code selects nothing.
                            if (confBridgeList.size == 1) {
                                it.selectedConferenceBridge = confBridgeList.first()
                            }
                        }
                        it.items = confBridgeList
                    }
                    // The casts give the pair the nullable types that the onErrorReturn branches
                    // also produce.
                    Pair(form as com.quabelor.xmobile.model.Form?, null as FormDetailsPartialState?)
                }
                .onErrorReturn { throwable ->
                    XLog.d("EventListViewModel", "GetForm failed.", throwable)
                    // Codes map as in the scenario load, except that 404, 500 and 403 use the
                    // form-specific messages.
                    return@onErrorReturn when (throwable) {
                        is HttpException -> {
                            when (throwable.code()) {
                                401 -> Pair(null, FormDetailsPartialState.Prompt(FormDetailsAction.UnauthorizedMessage, true))
                                408 -> Pair(null, FormDetailsPartialState.Prompt(FormDetailsAction.TimeoutMessage, false))
                                500, 404 -> Pair(null, FormDetailsPartialState.Prompt(FormDetailsAction.FormUnavailableMessage, false))
                                403 -> Pair(null, FormDetailsPartialState.Prompt(FormDetailsAction.FormForbiddenMessage, false))
                                else -> Pair(null, FormDetailsPartialState.Error(throwable))
                            }
                        }
                        else -> Pair(null, FormDetailsPartialState.Error(throwable))
                    }

                }
    }

    /**
     * Adds or removes the form id in the starred list and emits StarredItem with the new value
     * once the call completes. A null id gives an Error state without any call.
     */
    private fun starForm(form: Form, newStarValue: Boolean): Observable<FormDetailsPartialState> {
        return form.id?.let {
            val formCompletable = if (newStarValue) {
                starredDataSource.addStarredForm(it)
            } else {
                starredDataSource.removeStarredForm(it)
            }
            // Errors from the add or remove call are not converted here and pass down the stream.
            formCompletable
                    .toSingle(Callable<FormDetailsPartialState> { FormDetailsPartialState.StarredItem(newStarValue) })
                    .toObservable()
        } ?: let { Observable.just(FormDetailsPartialState.Error(java.lang.IllegalStateException("formId is null"))) }
    }


    /**
     * Works the same as starForm but on scenario ids and the starred-scenario calls.
     */
    private fun starScenario(scenario: Scenario, newStarValue: Boolean): Observable<FormDetailsPartialState> {
        return scenario.id?.let {
            val scenarioCompletable = if (newStarValue) {
                starredDataSource.addStarredScenario(it)
            } else {
               starredDataSource.removeStarredScenario(it)
            }
            scenarioCompletable
                    .toSingle(Callable<FormDetailsPartialState> { FormDetailsPartialState.StarredItem(newStarValue) })
                    .toObservable()
        } ?: let { Observable.just(FormDetailsPartialState.Error(java.lang.IllegalStateException("scenarioId is null"))) }
    }

    /**
     * A null source leaves the existing values untouched.
     */
    private fun setPropertyValueIfNotNull(dest: Property, source: String?) {
        if (source != null) {
            dest.values = listOf(source)
        }
    }

    /**
     * Returns true when the form has no sections, or when every section is hidden or equal to
     * EmptySection(). A null form returns false. A visible section with a null sectionType throws.
     */
    private fun hasNoVisibleSections(form: com.quabelor.xmobile.model.Form?): Boolean {
        val sectionNames = form?.sections?.flatMap { section ->
            if (section.isVisible && section != EmptySection()) {
                listOf(section.sectionType!!.name)
            } else {
                emptyList<String>()
            }
        }

        return sectionNames != null && sectionNames.isEmpty()
    }

    /**
     * Any ConfBridgeSection counts here, visible or not.
     */
    private fun hasConfBridgeSection(form: com.quabelor.xmobile.model.Form): Boolean {
        val confBridgeSections = form.sections.filterIsInstance<ConfBridgeSection>()
        return confBridgeSections.isNotEmpty()
    }
}
