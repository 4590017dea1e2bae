/*
 * Shows a searchable list of recipients (people, groups and person devices) and lets the user pick
 * several of them, showing the picks as removable chips. A caller creates it with newInstance,
 * which stores ContactPickerOptions in the arguments; the options getter reads them back and hands
 * them to the view model and adapter. Typed search text, list taps, chip removals and device picks
 * all turn into intents dispatched to the view model, and each resulting ContactPickerState is
 * drawn by showContent. On back press the current selections are published as a fragment result,
 * so a caller must register setFragmentResultListener on the same FragmentManager before this
 * fragment closes.
 */
package com.quabelor.xmobile.contactpicker

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView

import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.get
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding.widget.RxTextView
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.contactpicker.view.adapter.ContactPickerAdapter
import com.quabelor.xmobile.contactpicker.view.intent.ContactPickerIntent
import com.quabelor.xmobile.contactpicker.view.model.ContactPickerViewModel
import com.quabelor.xmobile.contactpicker.view.state.ContactPickerPartialState
import com.quabelor.xmobile.contactpicker.view.state.ContactPickerState
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice
import com.quabelor.xmobile.model.groups.XMGroup
import com.quabelor.xmobile.model.xm.XMPerson
import com.quabelor.xmobile.model.xm.XMRecipient
import com.quabelor.xmobile.model.xm.QuabeLorRecipient
import com.quabelor.xmobile.mvi.model.MviListState
import com.quabelor.xmobile.mvi.view.MviListFragment
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback
import com.quabelor.xmobile.widget.MaterialCardWithTitleView

import java.util.concurrent.TimeUnit

import kotlinx.android.parcel.Parcelize

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class ContactPickerFragment : MviListFragment<Pair<XMRecipient, Boolean>, ContactPickerIntent, ContactPickerState, ContactPickerPartialState>() {

    companion object {

        private val optionsKey: String = this::class.java.name + ".options"

        private val resultsKey = this::class.java.name + ".results"

        /**
         * Linear scan using the list item's equals; an empty list returns false.
         */
        fun containsRecipient(list: List<QuabeLorRecipient>, recipient: XMRecipient): Boolean {
            for (item in list) {
                if (item == recipient) {
                    return true
                }
            }
            return false
        }

        /**
         * The options must arrive this way: the options getter throws NullPointerException when
         * the arguments lack them.
         */
        fun newInstance(options: ContactPickerOptions): ContactPickerFragment {
            val contactPickerFragment = ContactPickerFragment()

            val arguments = Bundle()
            arguments.putParcelable(optionsKey, options)
            contactPickerFragment.setArguments(arguments)

            return contactPickerFragment
        }

        /**
         * setFragmentResult in publishResult posts on this fragment's parentFragmentManager, so
         * the caller must pass that same manager here. The listener runs only when the bundle
         * holds a list under resultsKey, and the registration is tied to lifecycleOwner.
         */
        fun setFragmentResultListener(parentFragmentManager: FragmentManager, lifecycleOwner: LifecycleOwner, listener: (List<QuabeLorRecipient>) -> Unit) {
            parentFragmentManager.setFragmentResultListener(
                resultsKey,
                lifecycleOwner,
                { key: String, bundle: Bundle ->
                    if (key == resultsKey) {
                        bundle.getParcelableArrayList<QuabeLorRecipient>(resultsKey)
                            ?.let { listener(it) }
                    }
                })
        }
    }

    enum class ContactPickerOptionSearchType { PERSON, GROUP, PERSON_DEVICE }

    /**
     * MULTI is the only value, so the when in goToDeviceDetailsFragment stays exhaustive with a
     * single branch.
     */
    enum class ContactPickerOptionSelectionType { MULTI }

    /**
     * Parcelable so it can travel in the fragment arguments; selectedContacts defaults to an empty
     * list.
     */
    @Parcelize
    data class ContactPickerOptions(
        val searchTypes: List<ContactPickerOptionSearchType>,
        val selectionType: ContactPickerOptionSelectionType,
        @StringRes val searchHintTextResourceId: Int,
        @StringRes val selectedTextResourceId: Int,
        @StringRes val titleTextResourceId: Int,
        val selectedContacts: List<QuabeLorRecipient> = emptyList()
    ) : Parcelable

    /**
     * Lazy because requireContext fails before the fragment is attached.
     */
    private val emptyViewTextLazy = lazy { requireContext().getString(R.string.no_contacts_match) }
    override val emptyViewText: String get() = emptyViewTextLazy.value

    /**
     * Reads the arguments again on every access rather than caching them.
     */
    private val options get() = (requireArguments().getParcelable<ContactPickerOptions>(optionsKey) ?: throw NullPointerException())

    /**
     * The view model gets the options as soon as it is first fetched, before any intent is
     * dispatched.
     */
    private val viewModelLazy = lazy {
        ViewModelProviders.of(this, viewModelFactory)[ContactPickerViewModel::class.java].also {
            it.options = options
        }
    }

    override val viewModel: ContactPickerViewModel get() = viewModelLazy.value

    /**
     * Lazy creation lets this refer to actionCallback and detailsCallback, which are declared
     * further down and so are not yet initialized while earlier properties are set up.
     */
    private val adapterLazy = lazy {
        ContactPickerAdapter(
            requireContext(),
            options,
            actionCallback,
            detailsCallback
        )
    }
    override val adapter: ContactPickerAdapter get() = adapterLazy.value

    /**
     * Created in onViewCreated and released in onDestroyView, so each view has at most one live
     * search stream.
     */
    private var searchSubscription: Subscription? = null

    override fun showLoading() {
        // Clears the old rows so stale results are not shown under the loading indicator.
        adapter.items = emptyList()
        super.showLoading()
    }

    // Renders the selected recipients as chips above the list.
    override fun showContent(state: ContactPickerState) {
        super.showContent(state)
        if (options.selectionType == ContactPickerOptionSelectionType.MULTI) {
            requireView().findViewById<MaterialCardWithTitleView>(R.id.selected_recipients_card).isVisible =
                state.selections.isNotEmpty()
            // Taken before the chips are cleared so the code below can tell whether the new state
            // added chips.
            val previousChildCount = requireView().findViewById<ChipGroup>(R.id.selected_recipients_chip_group).childCount
            // Every render rebuilds all chips from state.selections, so no chip survives that is
            // not in the state.
            requireView().findViewById<ChipGroup>(R.id.selected_recipients_chip_group).removeAllViews()
            state.selections.forEach { recipient ->
                val view = LayoutInflater.from(requireContext()).inflate(R.layout.contact_picker_chip, null) as Chip
                // A recipient that is not a person, group or device gets an empty label.
                view.text = when (recipient) {
                    is XMPerson -> requireContext().getString(R.string.recipient_full_name, recipient.firstName, recipient.lastName)
                    is XMGroup -> recipient.targetName.toString()
                    is XMDevice -> requireContext().getString(
                        R.string.recipient_name_and_device_name,
                        recipient.owner?.firstName,
                        recipient.owner?.lastName,
                        recipient.name
                    )
                    else -> ""
                }
                view.setOnCloseIconClickListener {
                    // The first matching branch wins, so a device is removed with DeviceRemoved,
                    // and any other recipient is toggled with ContactClicked, the same intent a
                    // list tap sends.
                    when (recipient) {
                        is XMDevice -> {
                            viewModel.dispatch(ContactPickerIntent.DeviceRemoved(recipient))
                        }
                        is XMRecipient -> {
                            viewModel.dispatch(ContactPickerIntent.ContactClicked(recipient))
                        }
                    }
                }
                requireView().findViewById<ChipGroup>(R.id.selected_recipients_chip_group).addView(view)
            }
            // Scrolls only when chips were added. The post defers the scroll until after the new
            // chips are laid out, so the scroll reaches the real bottom.
            if (requireView().findViewById<ChipGroup>(R.id.selected_recipients_chip_group).childCount > previousChildCount) {
                requireView().findViewById<ScrollView>(R.id.chip_group_container).post {
                    requireView().findViewById<ScrollView>(R.id.chip_group_container).fullScroll(View.FOCUS_DOWN)
                }
            }
            // With one spacing and twice the chip height, the cap fits two rows of chips. More
            // rows scroll inside chip_group_container.
            val displayedRows = 1
            val contentParams = requireView().findViewById<ScrollView>(R.id.chip_group_container).layoutParams as ConstraintLayout.LayoutParams
            // This is 0 when there are no chips. Otherwise it is the first chip's min height plus its top
            // and bottom padding.
            val chipGroupChild = if (requireView().findViewById<ChipGroup>(R.id.selected_recipients_chip_group).childCount > 0) {
                (requireView().findViewById<ChipGroup>(R.id.selected_recipients_chip_group)[0] as? Chip).let {
                    ((it?.chipMinHeight?.toInt() ?: 0) + (it?.paddingTop ?: 0)) + (it?.paddingBottom ?: 0)
                }
            } else {
                0
            }
            // For example, with a vertical chip spacing of 8, paddings of 4 each and chipGroupChild of 40, the max height becomes 8
            // × 1 + 4 + 4 + 2 × 40 = 96.
            contentParams.matchConstraintMaxHeight = ((requireView().findViewById<ChipGroup>(R.id.selected_recipients_chip_group).chipSpacingVertical * displayedRows)
                + (requireView().findViewById<ChipGroup>(R.id.selected_recipients_chip_group).paddingTop)
                + (requireView().findViewById<ChipGroup>(R.id.selected_recipients_chip_group).paddingBottom)
                + (2 * chipGroupChild))
            // Assigning the params back is what makes the new max height take effect.
            requireView().findViewById<ScrollView>(R.id.chip_group_container).layoutParams = contentParams
        } else {
            // This hides the chip card for any selection type other than MULTI.
            requireView().findViewById<MaterialCardWithTitleView>(R.id.selected_recipients_card).isGone = true
        }
    }

    /**
     * Enabled from creation, so it takes over back presses while the fragment is attached. The
     * result is posted before the pop so the caller's listener receives it.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            publishResult()
            parentFragmentManager.popBackStack()
        }
    }

    private fun publishResult() {
        // If the state is missing or of another type, an empty list is still sent, so the caller
        // always gets a result.
        val selections = (viewModel.state.value as? ContactPickerState)?.selections ?: emptyList()
        val result = Bundle()
        result.putParcelableArrayList(resultsKey, ArrayList(selections))
        setFragmentResult(resultsKey, result)
    }

    // Opens the device picker for a person, passing along the devices of that person already selected.
    private fun goToDeviceDetailsFragment(personId: String, personFullName: String) {
        // Only the devices owned by this person are passed down, so the device picker starts with
        // the ones already chosen. Devices with no owner are left out.
        val devices = (viewModel.state.value as? ContactPickerState)?.selections
            ?.filterIsInstance<XMDevice>()
            ?.filter { it.owner?.id == personId }
            ?: emptyList()
        val selectionType = when (options.selectionType) {
            ContactPickerOptionSelectionType.MULTI -> ContactDevicePickerFragment.ContactDevicePickerOptionSelectionType.MULTI
        }
        val fragment = ContactDevicePickerFragment.newInstance(
            ContactDevicePickerFragment.ContactDevicePickerOptions(personId, personFullName, devices, selectionType)
        )
        // The listener is registered before the transaction so the device picker's result is
        // caught when it returns. The picked devices come back as UserDevicesSelected for this
        // personId.
        ContactDevicePickerFragment.setFragmentResultListener(parentFragmentManager, this) { selectedDevices ->
            viewModel.dispatch(ContactPickerIntent.UserDevicesSelected(personId, selectedDevices))
        }
        // replace with addToBackStack lets a pop of the device picker return to this fragment.
        parentFragmentManager.beginTransaction().apply {
            replace(R.id.main_content_frame, fragment, ContactDevicePickerFragment::class.java.simpleName)
            addToBackStack(null)
            commit()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Binding the callback to this fragment's lifecycle removes it when the fragment is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.contact_picker_fragment, container, false)
    }


    override fun onDestroyView() {
        searchSubscription?.unsubscribe()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The title is set only when hosted by XNavDrawerActivity. Other activities keep their
        // title.
        when (val activity = activity) {
            is XNavDrawerActivity<*, *> -> {
                val actionBar = activity.supportActionBar
                actionBar?.setTitle(requireContext().getString(options.titleTextResourceId))
            }
        }
        if ((viewModel.state.value as? ContactPickerState)?.search.orEmpty().isEmpty()
            && (viewModel.state.value as? ContactPickerState)?.data.isNullOrEmpty()
        ) {
            // Nothing searched and nothing loaded yet: run the initial search.
            viewModel.dispatch(ContactPickerIntent.SearchChanged((viewModel.state.value as? ContactPickerState)?.search.orEmpty()))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Options are pushed into the view model on every view creation, as well as when the lazy
        // first creates it.
        viewModel.options = options

        requireView().findViewById<MaterialCardWithTitleView>(R.id.selected_recipients_card)
            .setTitle(getString(options.selectedTextResourceId))
        // A resource id of 0 means no hint, so the hint becomes null.
        requireView().findViewById<TextInputLayout>(R.id.search_layout).hint =
            options.searchHintTextResourceId.takeIf { it != 0 }?.let { requireView().findViewById<TextInputLayout>(R.id.search_layout).resources.getText(it) }
        // Restores the last search text and puts the cursor at its end.
        requireView().findViewById<TextInputEditText>(R.id.search).setText((viewModel.state.value as? ContactPickerState)?.search.orEmpty())
        requireView().findViewById<TextInputEditText>(R.id.search).setSelection(requireView().findViewById<TextInputEditText>(R.id.search).text?.length ?: 0)
        // RxTextView emits the current text at subscription. skip(1) drops that emission, so the
        // restored text does not start a search by itself. The debounce delay comes from a
        // resource. observeOn moves results back to the main thread before intents are dispatched.
        searchSubscription = RxTextView.textChanges(requireView().findViewById<TextInputEditText>(R.id.search))
            .skip(1)
            .debounce(requireContext().resources.getInteger(R.integer.textview_observable_timeout_milliseconds).toLong(), TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Text equal to the current search is not dispatched again. For example, typing
                // "a" and deleting it within the debounce window sends nothing.
                if (it.toString() != (viewModel.state.value as? ContactPickerState)?.search) {
                    viewModel.dispatch(ContactPickerIntent.SearchChanged(it.toString()))
                }
            }, { throwable ->
                this@ContactPickerFragment.showError(throwable)
            })

        (view.findViewById<View>(android.R.id.list) as RecyclerView).apply {
            // The list's size does not depend on its content, so item changes skip a full
            // relayout.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@ContactPickerFragment.context)
        }
    }

    private val actionCallback = object : RecyclerViewItemActionCallback {
        override fun onItemClick(view: View, position: Int) {
            // The first element of each adapter pair is the recipient, and the cast assumes it is
            // an XMRecipient.
            viewModel.dispatch(ContactPickerIntent.ContactClicked(adapter.items[position].first as XMRecipient))
        }
    }

    /**
     * Only rows holding a person with a non-null id open the device picker. Taps on any other row
     * do nothing.
     */
    private val detailsCallback = object : RecyclerViewItemActionCallback {
        override fun onItemClick(view: View, position: Int) {
            (adapter.items[position].first as? XMPerson)?.let { person ->
                person.id?.let {
                    goToDeviceDetailsFragment(
                        personId = it,
                        personFullName = requireContext().getString(
                            R.string.recipient_full_name,
                            person.firstName,
                            person.lastName
                        )
                    )
                }
            }
        }
    }
}
