/*
 * Shows a contact's devices as (device, selected) pairs and hands the chosen devices back through
 * the fragment result API. Options arrive as a Parcelable argument under getOptionsKey.
 * onViewCreated passes the selection type to the view model, and each onResume sets the action bar
 * title and dispatches a Load intent with the user id and preselected devices. Item clicks become
 * DeviceClicked intents for the tapped device. On back press, sendResult copies the state's
 * selections into a Bundle under getResultsKey before the fragment pops itself.
 * setFragmentResultListener attaches a ContactDevicePickerResultListener to that same key.
 */
package com.quabelor.xmobile.contactpicker

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.contactpicker.view.adapter.ContactDevicePickerAdapter
import com.quabelor.xmobile.contactpicker.view.intent.ContactDevicePickerIntent
import com.quabelor.xmobile.contactpicker.view.model.ContactDevicePickerViewModel
import com.quabelor.xmobile.contactpicker.view.state.ContactDevicePickerPartialState
import com.quabelor.xmobile.contactpicker.view.state.ContactDevicePickerState
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice
import com.quabelor.xmobile.mvi.view.MviListFragment
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback

/**
 * Displays a list of devices for a given contact and lets the user select them. By providing
 * [ContactDevicePickerOptions] as a fragment argument you can set the contact to fetch devices
 * from, the preselected devices, the type of selection and the title of the screen. When the
 * back button is pressed this picker sends the selected devices as a fragment result under the
 * key returned by [ContactDevicePickerFragment.getResultsKey].
 */
class ContactDevicePickerFragment : MviListFragment<Pair<XMDevice, Boolean>,
    ContactDevicePickerIntent, ContactDevicePickerState, ContactDevicePickerPartialState>() {

    /**
     * writeToParcel and the Parcel constructor must keep the same field order: user id, title,
     * device count, each device, then the selection type name.
     */
    data class ContactDevicePickerOptions(
        val userId: String,
        val titleText: String,
        val selectedDevices: List<XMDevice>,
        val selectionType: ContactDevicePickerOptionSelectionType
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            mutableListOf<XMDevice>().apply {
                // Reads the count written first, then exactly that many devices, so an empty
                // selection round-trips as a count of zero.
                repeat(parcel.readInt()) {
                    // The !! throws if a device entry reads back as null.
                    add(parcel.readParcelable(ContactDevicePickerOptions::class.java.classLoader)!!)
                }
            },
            ContactDevicePickerOptionSelectionType.valueOf(parcel.readString()!!)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(userId)
            parcel.writeString(titleText)
            parcel.writeInt(selectedDevices.size)
            for (device in selectedDevices) {
                parcel.writeParcelable(device, flags)
            }
            // Stored by name so that the constructor can restore the constant with valueOf.
            parcel.writeString(selectionType.name)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ContactDevicePickerOptions> {
                override fun createFromParcel(parcel: Parcel): ContactDevicePickerOptions {
                    return ContactDevicePickerOptions(parcel)
                }

                override fun newArray(size: Int): Array<ContactDevicePickerOptions?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    enum class ContactDevicePickerOptionSelectionType {
        // Supports multiselection
        MULTI
    }

    /**
     * Lazy because getString needs the fragment to be attached to a context.
     */
    override val emptyViewText: String by lazy {
        getString(R.string.no_devices_on_contact_details)
    }

    /**
     * Scoped to this fragment, so state survives configuration changes but is cleared when the
     * fragment is finally destroyed.
     */
    override val viewModel: ContactDevicePickerViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(ContactDevicePickerViewModel::class.java)
    }

    override val adapter: ContactDevicePickerAdapter by lazy {
        ContactDevicePickerAdapter(actionCallback)
    }

    /**
     * Clears the old rows so stale devices are not shown behind the loading indicator.
     */
    override fun showLoading() {
        adapter.items = listOf()
        super.showLoading()
    }

    private val actionCallback = object : RecyclerViewItemActionCallback {
        // position indexes adapter.items directly. Only the device is sent, and the view model
        // decides the new selected flag.
        override fun onItemClick(view: View, position: Int) {
            viewModel.dispatch(
                ContactDevicePickerIntent.DeviceClicked(
                    adapter.items[position].first
                )
            )
        }
    }

    /**
     * Sends the current selections of [viewModel] as the fragment result, then pops this fragment.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        // The result is published before popping, so a listener on getResultsKey gets the
        // selections as this screen closes.
        override fun handleOnBackPressed() {
            sendResult()
            parentFragmentManager.popBackStack()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Passing this as the owner ties the callback to the fragment's lifecycle. It is active
        // only while the fragment is started and is removed on destroy.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Lets this fragment contribute to the options menu.
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.contact_device_picker_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        (activity as? XNavDrawerActivity<*, *>)?.supportActionBar?.title = options.titleText

        // Runs on every resume, each time with the same preselected devices taken from the
        // arguments.
        viewModel.dispatch(
            ContactDevicePickerIntent.Load(
                options.userId,
                options.selectedDevices
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before onResume dispatches Load, so loading already knows the selection type.
        viewModel.setOptionSelectionType(options.selectionType)
    }

    override fun onViewDestroyed() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reads the argument on each access. The !! throws if the fragment was created without the
     * options argument, as newInstance supplies.
     */
    private val options: ContactDevicePickerOptions
        get() = requireArguments().getParcelable(getOptionsKey())!!

    private fun sendResult() {
        // The state is null before the view model first emits. Selections then default to empty,
        // and an empty list is sent.
        val state = viewModel.state.value as ContactDevicePickerState?
        val devices = arrayListOf<XMDevice>().apply {
            // Copied into an ArrayList because putParcelableArrayList requires one.
            addAll(state?.selections.orEmpty())
        }

        parentFragmentManager.run {
            val resultLabel = getResultsKey()
            // The same key names both the result request and the Bundle entry, and the listener
            // reads both.
            setFragmentResult(resultLabel, Bundle().apply { putParcelableArrayList(resultLabel, devices) })
        }
    }

    companion object {
        /**
         * Inside the companion, javaClass is the companion's class, so both keys take its name as
         * a prefix.
         */
        private val optionsKey: String = javaClass.name + ".options"
        private val resultsKey: String = javaClass.name + ".results"

        fun getOptionsKey(): String = optionsKey
        fun getResultsKey(): String = resultsKey

        fun newInstance(options: ContactDevicePickerOptions): ContactDevicePickerFragment {
            return ContactDevicePickerFragment().apply {
                arguments = Bundle().apply { putParcelable(optionsKey, options) }
            }
        }

        /**
         * The callback gets the selected devices each time the picker publishes them, while
         * lifecycleOwner is started.
         */
        fun setFragmentResultListener(
            parentFragmentManager: FragmentManager,
            lifecycleOwner: LifecycleOwner,
            callback: (ArrayList<XMDevice>) -> Unit
        ) {
            // FragmentManager keeps one listener per key, so this replaces any listener set
            // earlier for resultsKey.
            parentFragmentManager.setFragmentResultListener(resultsKey, lifecycleOwner, ContactDevicePickerResultListener(callback))
        }

        /**
         * Matches by id only. A device with id 7 counts as contained if any list entry has id 7,
         * even if other fields differ.
         */
        fun containsDevice(
            list: List<XMDevice>,
            device: XMDevice
        ) = list.firstOrNull {
            device.id == it.id
        } != null

    }
}
