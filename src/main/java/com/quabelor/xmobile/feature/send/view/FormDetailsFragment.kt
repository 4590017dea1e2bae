/*
 * Shows the send screen for one form or scenario and keeps it in step with an MVI view model. The
 * fragment dispatches intents to the view model: initialize, send, star or unstar, hierarchy value
 * chosen and upload state changed. Each FormDetailsState it gets back is drawn in renderState.
 * When the state first arrives with no child fragments present, renderState adds one child
 * fragment per visible, supported section to the sections container. It then turns the state's
 * pending action into a toast, a dialog, back navigation or a jump to the events screen. The
 * options menu holds the star checkbox and the send item, and renderState updates them only once
 * they exist.
 */
package com.quabelor.xmobile.feature.send.view

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XActivity
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.events.view.EventsActivity
import com.quabelor.xmobile.feature.send.view.intent.FormDetailsIntent
import com.quabelor.xmobile.feature.send.view.intent.MviPropertyIntent
import com.quabelor.xmobile.feature.send.view.model.FormDetailsViewModel
import com.quabelor.xmobile.feature.send.view.renderer.HandlingOptionsSectionRenderer
import com.quabelor.xmobile.feature.send.view.renderer.PropertySectionRenderer
import com.quabelor.xmobile.feature.send.view.state.FormDetailsAction
import com.quabelor.xmobile.feature.send.view.state.FormDetailsPartialState
import com.quabelor.xmobile.feature.send.view.state.FormDetailsState
import com.quabelor.xmobile.login.LoggedOutDialog
import com.quabelor.xmobile.model.AttachmentToken
import com.quabelor.xmobile.model.AttachmentTokenState
import com.quabelor.xmobile.model.Section
import com.quabelor.xmobile.model.form.Form
import com.quabelor.xmobile.model.properties.HierarchyProperty
import com.quabelor.xmobile.model.properties.Property
import com.quabelor.xmobile.model.scenario.Scenario
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.view.MviFragment
import com.quabelor.xmobile.utils.MiscUtil
import com.quabelor.xmobile.utils.SpinnerUtil
import com.quabelor.xmobile.widget.FormComponentsExcludedDialog

import java.util.ArrayList

class FormDetailsFragment : MviFragment<FormDetailsIntent, FormDetailsState, FormDetailsPartialState>(), DocumentUploadFragment.OnDocumentUploadListener {
    /**
     * Obtained through ViewModelProvider scoped to this fragment, so the same instance and its
     * state outlive configuration changes; the lazy delegate defers creation until first use.
     */
    override val viewModel: FormDetailsViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(FormDetailsViewModel::class.java)
    }

    /**
     * Stays null until onCreateOptionsMenu runs, so a state rendered earlier only updates starred,
     * and onCreateOptionsMenu applies that value when it builds the checkbox.
     */
    private var starItem: MenuItem? = null
    /**
     * Last itemStarred value seen in renderState, kept so the menu can be built with the right
     * checked state whichever comes first.
     */
    private var starred = false
    /**
     * renderState checks isInitialized before touching this, because a state can be rendered
     * before the menu has been created.
     */
    lateinit var sendButton: MenuItem

    /**
     * Null when the host is not an XNavDrawerActivity, in which case every drawer, refresh and
     * action bar call made through it is skipped.
     */
    private val navDrawerActivity: XNavDrawerActivity<*, *>?
        get() = activity as? XNavDrawerActivity<*, *>?

    private fun Fragment.addFragment(fragmentManager: FragmentManager, containerId: Int, tag: String): Fragment {
        // The transaction is committed asynchronously; returning the receiver lets the section
        // builders map the added fragment to its tag.
        fragmentManager.beginTransaction().add(containerId, this, tag).commit()
        return this
    }

    override fun onUploadStateChanged(uploadState: AttachmentTokenState) {
        // Invoked by the child DocumentUploadFragment through its listener interface; the new
        // upload state goes to the view model instead of being applied to the view here.
        viewModel.dispatch(FormDetailsIntent.UpdateDocumentUploadState(uploadState))
    }

    override fun renderState(state: FormDetailsState) {
        state as FormDetailsState

        // While loading, the form is hidden and the activity spinner is shown; nothing else in the
        // state is applied until loading ends.
        if (state.loading) {
            requireView().findViewById<ScrollView>(R.id.formScrollView)!!.visibility = View.GONE
            SpinnerUtil.showSpinner(requireActivity())
        } else {
            requireView().findViewById<ScrollView>(R.id.formScrollView)!!.visibility = View.VISIBLE
            SpinnerUtil.hideSpinner(requireActivity())

            requireView().findViewById<View>(R.id.form_header_fields)!!.apply {
                findViewById<TextView>(R.id.form_heading)!!.text = state.heading
                findViewById<TextView>(R.id.form_heading_small)!!.apply {
                    text = "Workflow: ${state.subheading1}"
                    // The label text is set first, but the view is hidden when the subheading is
                    // null.
                    if (state.subheading1 == null) this.visibility = View.GONE
                }
                findViewById<TextView>(R.id.form_heading_small_2)!!.apply {
                    text = "Form: ${state.subheading2}"
                    if (state.subheading2 == null) this.visibility = View.GONE
                }
            }

            // Cached so that onCreateOptionsMenu, if it runs after this render, can check the
            // star.
            starred = state.itemStarred
            starItem?.let {
                val checkBox: CheckBox = it.actionView as CheckBox
                checkBox.isChecked = starred
                // The star cannot be toggled while the upgrade prompt is shown;
                // onCreateOptionsMenu applies the same rule when it builds the checkbox.
                checkBox.isEnabled = !state.showUpgradePrompt
            }
            if (::sendButton.isInitialized) {
                sendButton.isEnabled = state.isSendButtonEnabled
            }

            // Read once per render and reused both for the EmptyForm check below and for the
            // action dispatch at the end.
            val action = state.action?.getContentIfNotHandled()

            if (state.promptAttachmentLossIfRequired) {
                (activity as XActivity<*, *>?)?.showUpgradeSnackbarIfNeeded()
            }

            // Sections are built only when the child fragment manager holds no fragments, so later
            // renders, or fragments restored after recreation, do not add duplicates; an EmptyForm
            // action suppresses building entirely. Example: a form with a visible RECIPIENTS
            // section then a visible CUSTOM_SECTION adds a RecipientSearchFragment and then the
            // custom renderer's fragments; the next render finds these fragments present and skips
            // this block.
            if (childFragmentManager.fragments.isEmpty() && action != FormDetailsAction.EmptyForm) {
                // Every section is added to the same container in list order, so the on-screen
                // order follows form.sections; a null form yields no sections.
                state.form?.sections.orEmpty().map { section ->
                    when {
                        // A section that is not visible produces no fragment.
                        section.isVisible.not() -> {
                            emptyList()
                        }
                        else -> when (section.sectionType) {
                            Section.Type.CUSTOM_SECTION -> {
                                // The renderer receives the container view itself and a title
                                // resource, and adds its own fragments; the cast to
                                // Section<Property> is unchecked.
                                PropertySectionRenderer(section as Section<Property>, requireActivity()).addSectionFragment(
                                    childFragmentManager,
                                    requireView().findViewById<LinearLayout>(R.id.sectionsContainer)!!,
                                    R.string.custom_section
                                ).mapNotNull { it.orNull() as String? }
                            }

                            Section.Type.RECIPIENTS -> {
                                // One RecipientSearchFragment per recipients section, tagged with
                                // its class simple name.
                                listOf(
                                    RecipientSearchFragment.newInstance(section, true, true)
                                        .addFragment(
                                            childFragmentManager,
                                            requireView().findViewById<LinearLayout>(R.id.sectionsContainer)!!.id,
                                            RecipientSearchFragment::class.java.simpleName
                                        )
                                ).mapNotNull { it.tag }
                            }

                            Section.Type.HANDLING_OPTIONS -> {
                                val renderer = HandlingOptionsSectionRenderer(section as Section<Property>, requireActivity())
                                // A handling options section is added only when the renderer
                                // reports a visible priority; otherwise the whole section is left
                                // out.
                                if (renderer.hasVisiblePriority) {
                                    renderer.addSectionFragment(
                                        childFragmentManager,
                                        requireView().findViewById<LinearLayout>(R.id.sectionsContainer)!!,
                                        R.string.handling_options_section
                                    ).mapNotNull { it.orNull() as String? }
                                } else {
                                    emptyList()
                                }
                            }

                            Section.Type.CONFERENCE_BRIDGE -> {
                                // The product tier flag is passed through so the bridge fragment
                                // can vary by tier; its tag is the enum constant name.
                                listOf(
                                    ConfBridgeFragment.newInstance(
                                        section = section,
                                        highLightErrors = true,
                                        isFreeTier = state.isProductTierFree
                                    )
                                        .addFragment(
                                            childFragmentManager, requireView().findViewById<LinearLayout>(R.id.sectionsContainer)!!.id,
                                            Section.Type.CONFERENCE_BRIDGE.name
                                        )
                                ).mapNotNull { it.tag }
                            }

                            Section.Type.DOCUMENT_UPLOAD -> {
                                // the upload section is only offered when the device has a camera
                                val hasCamera = requireActivity().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                                    requireActivity().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                                // With neither a back nor a front camera, no
                                // DocumentUploadFragment exists, so the send handler's lookup for
                                // one finds nothing.
                                if (!hasCamera) {
                                    emptyList()
                                } else {
                                    // The section items are cast to ArrayList<AttachmentToken>. A
                                    // null workflow name or form name is passed as an empty
                                    // string.
                                    listOf(
                                        DocumentUploadFragment
                                            .newInstance(
                                                attachments = section.items as ArrayList<AttachmentToken>,
                                                engineName = state.workflowName.orEmpty(),
                                                formName = state.form?.name.orEmpty()
                                            ).addFragment(
                                                childFragmentManager, requireView().findViewById<LinearLayout>(R.id.sectionsContainer)!!.id,
                                                section.sectionType?.name.orEmpty()
                                            )
                                    ).mapNotNull { it.tag }
                                }
                            }

                            else -> {
                                // Section types without a case here are not rendered.
                                emptyList()
                            }
                        }
                    }
                }
            }

            // Runs on every non-loading render after the section step; null means no action is
            // pending.
            when (action) {
                is FormDetailsAction.UnauthorizedMessage -> {
                    // Throws if no current account is set in the shared preferences manager.
                    LoggedOutDialog().show(
                        xSharedPreferencesManager.currentAccount!!,
                        requireActivity()
                    )
                }

                is FormDetailsAction.FormUnavailableMessage -> {
                    // The four unavailable or forbidden cases share a pattern: a toast built from
                    // a generic string with the form or scenario word inserted, then leaving the
                    // screen through the activity's back handling.
                    Toast.makeText(application, getString(R.string.form_or_scenario_not_available, getString(R.string.form)), Toast.LENGTH_SHORT).show()
                    requireActivity().onBackPressed()
                }

                is FormDetailsAction.SendFormForbiddenMessage -> {
                    // Non-cancelable, so the user must press OK, which only closes the dialog; the
                    // user stays on the form.
                    MaterialAlertDialogBuilder(requireActivity())
                        .setMessage(getString(R.string.unauthorized_access_send_form))
                        .setPositiveButton(R.string.ok) { _, _ -> }
                        .setCancelable(false)
                        .create()
                        .show()
                }

                is FormDetailsAction.FormForbiddenMessage -> {
                    Toast.makeText(application, getString(R.string.unauthorized_access_form_or_scenario, getString(R.string.form)), Toast.LENGTH_SHORT).show()
                    requireActivity().onBackPressed()
                }

                is FormDetailsAction.ScenarioUnavailableMessage -> {
                    Toast.makeText(application, getString(R.string.form_or_scenario_not_available, getString(R.string.scenario)), Toast.LENGTH_SHORT).show()
                    requireActivity().onBackPressed()
                }

                is FormDetailsAction.ScenarioForbiddenMessage -> {
                    Toast.makeText(application, getString(R.string.unauthorized_access_form_or_scenario, getString(R.string.scenario)), Toast.LENGTH_SHORT).show()
                    requireActivity().onBackPressed()
                }

                is FormDetailsAction.PromptComponentsExcluded -> {
                    // Confirming dismisses the dialog and sends again with true, unlike the menu
                    // path, which dispatches Send() with its default.
                    val formExcludedDialog = FormComponentsExcludedDialog(requireContext())
                    formExcludedDialog.setConfirmListener { _, _ ->
                        formExcludedDialog.dismiss()
                        viewModel.dispatch(FormDetailsIntent.Send(true))
                    }
                    // Re-enabled because the send handler disabled it before the first Send was
                    // dispatched.
                    sendButton.isEnabled = true
                    formExcludedDialog.show()
                }

                is FormDetailsAction.TimeoutMessage -> {
                    // Shows a toast and nothing more; the screen stays open.
                    Toast.makeText(application, R.string.timeout_error, Toast.LENGTH_SHORT).show()
                }

                is FormDetailsAction.Back -> {
                    // Goes back only when the activity back stack has at least one entry.
                    if (requireActivity().supportFragmentManager.backStackEntryCount >= 1) {
                        requireActivity().onBackPressed()
                    }
                }

                is FormDetailsAction.RedirectToTrackingReport -> {
                    // With the tracking permission, this fragment's back stack entry is popped,
                    // then EventsActivity opens with the event id and form name. Without it, a
                    // sent toast is shown and the entry is popped.
                    if (MiscUtil.hasPermission(requireActivity().applicationContext, "event/tracking")) {
                        if (requireActivity().supportFragmentManager.backStackEntryCount >= 1) {
                            requireActivity().supportFragmentManager.popBackStack()
                        }

                        Intent(requireActivity(), EventsActivity::class.java).let { intent ->
                            intent.putExtra("com.quabelor.xmobile.EventId", action.eventId)
                            intent.putExtra("com.quabelor.xmobile.model.Form", action.formName)
                            startActivity(intent)
                        }
                    } else {
                        Toast.makeText(requireActivity(), getString(R.string.message_sent), Toast.LENGTH_LONG).show()
                        requireActivity().supportFragmentManager.popBackStack()
                    }
                }

                is FormDetailsAction.UnexpectedError -> {
                    // Shows a toast and leaves the form as it is.
                    Toast.makeText(requireActivity(), getString(R.string.unexpected_error), Toast.LENGTH_LONG).show()
                }

                is FormDetailsAction.InvalidForm -> {
                    // Shows a toast and leaves the form as it is.
                    Toast.makeText(requireActivity(), getString(R.string.validation_error), Toast.LENGTH_LONG).show()
                }

                is FormDetailsAction.EmptyForm -> {
                    // Swaps the form for the empty placeholder; the same action also stopped
                    // section building above.
                    requireView().findViewById<RelativeLayout>(R.id.empty)!!.visibility = View.VISIBLE
                    requireView().findViewById<ScrollView>(R.id.formScrollView)!!.visibility = View.GONE
                }

                null -> {}
            }
        }
    }

    /**
     * Moves the focus to the form layout.
     */
    fun requestLayoutFocus() {
        // Called by the send handler before validation so that focus moves off any child input
        // first.
        requireView().findViewById<LinearLayout>(R.id.form_details_layout)!!.requestFocus()
    }

    companion object {
        /**
         * Instantiates an instance of FormDetailsFragment for the given Form.
         */
        fun newFormInstance(form: Form): FormDetailsFragment {
            val fragment = FormDetailsFragment()

            val bundle = Bundle()
            // The key must match the one read in onStart; the scenario key is left unset, so
            // onStart reads null for it.
            bundle.putParcelable("form", form)

            fragment.apply { arguments = bundle }

            return fragment
        }

        /**
         * Instantiates an instance of FormDetailsFragment for the given Scenario.
         */
        fun newScenarioInstance(scenario: Scenario): FormDetailsFragment {
            val fragment = FormDetailsFragment()

            val bundle = Bundle()
            // The key must match the one read in onStart; the form key is left unset, so onStart
            // reads null for it.
            bundle.putParcelable("scenario", scenario)

            fragment.apply { arguments = bundle }

            return fragment
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only results for request code 7 are handled here; any other request code goes to the
        // superclass.
        if (requestCode == 7) {
            // Both accepted result codes are handled alike. The extra must be a HierarchyProperty,
            // otherwise nothing is dispatched.
            if (resultCode == Activity.RESULT_OK || resultCode == 27) {
                (data?.extras?.get("com.quabelor.xmobile.feature.send.view.SelectHierarchyValueActivity.value") as? HierarchyProperty)?.let { propertyValue ->
                    viewModel.dispatch(FormDetailsIntent.HierarchyPropertyChanged(propertyValue))
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes any items already in the menu, so this fragment's star and send items are the
        // only ones shown.
        menu.clear()

        // While this screen is shown, pull-to-refresh and the drawer are off, and the action bar
        // shows an up arrow and the send title.
        navDrawerActivity?.disableRefresh()
        navDrawerActivity?.setDrawerEnabled(false)
        navDrawerActivity?.supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_SHOW_TITLE)
        navDrawerActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        navDrawerActivity?.supportActionBar?.setTitle(R.string.nav_menu_item_send_message)

        // item id 2 is the star toggle
        val bookmark = menu.add(0, 2, 0, R.string.toggleStarring).apply {
            this.actionView = (CheckBox(activity)).apply {
                setButtonDrawable(R.drawable.star_checkbox_selector)
                // With no state yet, the cast gives null and the comparison with true fails, so
                // the star starts enabled.
                isEnabled = (viewModel.state.value as FormDetailsState?)?.showUpgradePrompt != true
                setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            // The current state decides the direction, not the checkbox, which
                            // toggles itself on click; renderState then sets isChecked from the
                            // resulting state. Example: itemStarred true tracks XmFormUnstarred
                            // and dispatches UnstarItem.
                            val isStarred: Boolean = (viewModel.state.value as FormDetailsState?)?.itemStarred ?: false

                            application.trackEvent(
                                if (isStarred) {
                                    "XmFormUnstarred"
                                } else {
                                    "XmFormStarred"
                                }
                            )

                            viewModel.dispatch(
                                if (isStarred) {
                                    FormDetailsIntent.UnstarItem
                                } else {
                                    FormDetailsIntent.StarItem
                                }
                            )
                        }
                    }
                )
            }

            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        // Applies the value cached by a render that ran before the menu existed.
        if (starred) {
            bookmark.apply {
                val checkBox = this.actionView as CheckBox
                checkBox.isChecked = true
            }
        }

        // Published so that later renders can update the checkbox.
        starItem = bookmark

        starItem?.let {
            if (starred) {
                val checkBox = it.actionView as CheckBox
                checkBox.isChecked = starred
            }
        }

        // item id 1 is the send action
        sendButton = menu.add(0, 1, 1, R.string.send).apply {
            this.setIcon(R.drawable.ic_send_white)
            // Kept visible in the action bar rather than in the overflow menu, like the star.
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.form_details, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            1 -> {
                // Moves focus first, then asks each known property fragment type to validate its
                // own property through its view model.
                requestLayoutFocus()
                // MviPropertyFragment subclasses not listed below are not validated.
                childFragmentManager.fragments
                    .filterIsInstance<MviPropertyFragment<*, *, *, *>>()
                    .forEach { fragment ->
                        when (fragment) {
                            is BooleanPropertyFragment -> fragment.viewModel.dispatch(MviPropertyIntent.Validate(fragment.property))
                            is HierarchyPropertyFragment -> fragment.viewModel.dispatch(MviPropertyIntent.Validate(fragment.property))
                            is MultiSelectPropertyFragment -> fragment.viewModel.dispatch(MviPropertyIntent.Validate(fragment.property))
                            is NumberPropertyFragment -> fragment.viewModel.dispatch(MviPropertyIntent.Validate(fragment.property))
                            is PasswordPropertyFragment -> fragment.viewModel.dispatch(MviPropertyIntent.Validate(fragment.property))
                            is SingleSelectPropertyFragment -> fragment.viewModel.dispatch(MviPropertyIntent.Validate(fragment.property))
                            is TextPropertyFragment -> fragment.viewModel.dispatch(MviPropertyIntent.Validate(fragment.property))
                        }
                    }
                // Only the first upload fragment, if any, is put into its saving state.
                childFragmentManager.fragments
                    .filterIsInstance<DocumentUploadFragment>()
                    .firstOrNull()?.setSavingState(true)

                // Stays disabled until a state with isSendButtonEnabled true is rendered, or until
                // the excluded components prompt re-enables it.
                sendButton.isEnabled = false

                application.trackEvent("XmSendForm")
                viewModel.dispatch(FormDetailsIntent.Send())
                true
            }

            else -> false
        }
    }

    override fun onStart() {
        super.onStart()

        // The form or scenario is loaded only while the state has no form, so restarting the
        // fragment does not initialize it again; one argument is normally null.
        if ((viewModel.state.value as FormDetailsState?)?.form == null) {
            val form: Form? = requireArguments().getParcelable("form")
            val scenario: Scenario? = requireArguments().getParcelable("scenario")

            viewModel.dispatch(FormDetailsIntent.Initialize(form, scenario))
        }
    }

    override fun onStop() {
        // Dismissed before the superclass call so the snackbar does not stay up while the fragment
        // is stopped.
        navDrawerActivity?.dismissUpgradeSnackbar()
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
