/*
 * Binds the temporary absence details layout to a view model's state LiveData and to the fragment
 * that owns it. The two setters store their variable, set a dirty bit and request a rebind.
 * executeBindings then reads and clears the bits under the lock and refreshes only the view groups
 * that those bits touch. The state LiveData is registered as observed field 0, so each new state
 * value sets bit 0 through onFieldChange and triggers the same pass. The fragment supplies the
 * value converters and is the target of nine reusable click listener objects, each of which
 * forwards a tap to one fragment method.
 */
package com.quabelor.xmobile.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LiveData
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.quabelor.xmobile.R
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.contacts.view.TemporaryAbsenceDetailsFragment
import com.quabelor.xmobile.contacts.view.converter.TemporaryAbsenceGroupConverter
import com.quabelor.xmobile.contacts.view.model.TemporaryAbsenceDetailsViewModel
import com.quabelor.xmobile.contacts.view.model.TemporaryAbsenceGroup
import com.quabelor.xmobile.contacts.view.state.TemporaryAbsenceDetailsState
import com.quabelor.xmobile.model.contact.ContactTemporaryAbsence
import com.quabelor.xmobile.model.xm.XMPerson
import com.quabelor.xmobile.ui.BindingConversions
import com.quabelor.xmobile.ui.converter.DateConverter
import com.quabelor.xmobile.ui.converter.TimeFromDateConverter
import com.quabelor.xmobile.ui.converter.XMPersonConverter
import java.util.Date

/**
 * The private constructor casts each slot of the bindings array to the view type the base class
 * expects. The slot numbers come from mapBindings and sViewsWithIds, and the 1 passed to the base
 * is the count of observed fields, matching the single LiveData slot.
 */
class FragmentTemporaryAbsenceDetailsBindingImpl private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>
) : FragmentTemporaryAbsenceDetailsBinding(
    bindingComponent, root, 1,
    bindings[10] as TextView?, bindings[9] as TextInputLayout?, bindings[15] as Button?,
    bindings[17] as ConstraintLayout?, bindings[6] as TextInputEditText?, bindings[5] as TextInputLayout?,
    bindings[8] as TextInputEditText?, bindings[7] as TextInputLayout?, bindings[19] as ImageView?, bindings[22] as ImageView?,
    bindings[24] as ImageView?, bindings[11] as ImageButton?, bindings[13] as TextView?, bindings[12] as TextInputLayout?, bindings[16] as Button?,
    bindings[2] as TextInputEditText?, bindings[1] as TextInputLayout?, bindings[4] as TextInputEditText?, bindings[3] as TextInputLayout?,
    bindings[0] as ConstraintLayout?, bindings[20] as TextView?, bindings[18] as Guideline?, bindings[21] as View?, bindings[23] as View?,
    bindings[25] as View?
) {
    /**
     * Finds all 26 views under root in one traversal and hands the filled array to the private
     * constructor; slots 17 to 25 are the views listed in sViewsWithIds.
     */
    constructor(bindingComponent: DataBindingComponent?, root: View) :
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 26, null, sViewsWithIds))

    /**
     * Listener objects are created once and kept, so later passes only point them at the current
     * fragment instead of allocating new ones.
     */
    private var firstClickListener: OnClickListenerImpl? = null
    private var secondClickListener: OnClickListenerImpl1? = null
    private var thirdClickListener: OnClickListenerImpl2? = null
    private var fourthClickListener: OnClickListenerImpl3? = null
    private var fifthClickListener: OnClickListenerImpl4? = null
    private var sixthClickListener: OnClickListenerImpl5? = null
    private var seventhClickListener: OnClickListenerImpl6? = null
    private var eighthClickListener: OnClickListenerImpl7? = null
    private var ninthClickListener: OnClickListenerImpl8? = null
    // Bit 0: state LiveData, bit 1: view model, bit 2: fragment, bit 3: invalidate all
    private var mDirtyFlags: Long = -1
    /**
     * Slot 14 is held here because the base class takes no field for it; its visibility follows
     * isNewAbsence.
     */
    private val rootLayout: RelativeLayout

    /**
     * Clears the lookup tags left on the bound views once they have been found, and tags the root
     * so the binding can be retrieved from it; invalidateAll then schedules the first full pass.
     */
    init {
        titleText.setTag(null)
        titleInput.setTag(null)
        startDateButton.setTag(null)
        startDateInput.setTag(null)
        startTimeInputLayout.setTag(null)
        startTimeInput.setTag(null)
        endDateInputLayout.setTag(null)
        rootLayout = bindings[14] as RelativeLayout
        rootLayout.setTag(null)
        clearButton.setTag(null)
        endDateText.setTag(null)
        endDateInputLayoutAlt.setTag(null)
        endTimeButton.setTag(null)
        endTimeInput.setTag(null)
        endTimeInputLayout.setTag(null)
        reasonInput.setTag(null)
        reasonInputLayout.setTag(null)
        (bindings[0] as ConstraintLayout).setTag(null)
        root.setTag(R.id.dataBinding, this)
        invalidateAll()
    }

    /**
     * Variable ids 16 and 14 go to the view model and fragment setters; any other id returns
     * false, which tells the caller this layout has no such variable.
     */
    public override fun setVariable(variableId: Int, variable: Any?): Boolean  {
        var variableSet = true
        if (16 == variableId) {
            setViewModel(variable as TemporaryAbsenceDetailsViewModel?)
        }
        else if (14 == variableId) {
            setFragment(variable as TemporaryAbsenceDetailsFragment?)
        }
        else {
            variableSet = false
        }
        return variableSet
    }
    /**
     * Bit 0x4 marks the fragment. It selects the listener block (mask 0xc) and the converter-based
     * text setters (mask 0xf), but not the enabled and visibility block (mask 0xb).
     */
    public override fun setFragment(fragment: TemporaryAbsenceDetailsFragment?) {
        this.mFragment = fragment
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x4L
        }
        notifyPropertyChanged(14)
        super.requestRebind()
    }
    /**
     * Bit 0x2 makes the next pass read viewModel.state again and register it in slot 0, so
     * swapping view models moves the observer to the new LiveData.
     */
    public override fun setViewModel(viewModel: TemporaryAbsenceDetailsViewModel?) {
        this.mViewModel = viewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x2L
        }
        notifyPropertyChanged(16)
        super.requestRebind()
    }

    /**
     * Copies and zeroes the dirty bits in one locked step, so a setter that runs during this pass
     * sets a fresh bit for the next pass instead of being lost. Example: after only setViewModel
     * the flags are 0x2; 0x2 and 0xb is nonzero, so enablement, visibility and hint refresh, while
     * 0x2 and 0xc is zero, so the click listeners are left as they are.
     */
    protected override fun executeBindings() {
        var propertyFlags: Long
        synchronized(this) {
            propertyFlags = mDirtyFlags
            mDirtyFlags = 0
        }
        val viewModel = this.mViewModel
        val fragment = this.mFragment
        // These defaults apply when the view model, state or fragment is null: inputs end up
        // disabled, the clear button gone, and the converters and values null.
        var viewModelIsNewAbsence: Boolean = false
        var viewModelStateIsNewAbsence: Boolean = false
        var startTimeInputVisibilityInt: Int = 0
        var endDateTextandroidHint: String? = null
        var temporaryAbsenceGroupConverter: TemporaryAbsenceGroupConverter? = null
        var dateConverter: DateConverter? = null
        var timeFromDateConverter: TimeFromDateConverter? = null
        var xMPersonConverter: XMPersonConverter? = null
        var viewModelDataGroups: TemporaryAbsenceGroup? = null
        var viewModelDataEndDate: Date? = null
        var viewModelDataStartDate: Date? = null
        var viewModelDataReplacementPerson: XMPerson? = null
        var saveListener: OnClickListenerImpl? = null
        var pickReplacementListener: OnClickListenerImpl1? = null
        var discardListener: OnClickListenerImpl2? = null
        var removeReplacementListener: OnClickListenerImpl3? = null
        var endTimeListener: OnClickListenerImpl4? = null
        var endDateListener: OnClickListenerImpl5? = null
        var startTimeListener: OnClickListenerImpl6? = null
        var startDateListener: OnClickListenerImpl7? = null
        var affectedGroupsListener: OnClickListenerImpl8? = null
        // Any dirty bit enters this block, including the initial -1 and the 0x8 from
        // invalidateAll.
        if ((propertyFlags and 0xfL) != 0L) {
            val viewModelState: LiveData<*>? = if (viewModel != null) viewModel.state else null
            // Registering slot 0 on every pass replaces any earlier LiveData observer; a null
            // state only unregisters it.
            updateLiveDataRegistration(0, viewModelState)

            // Converters are read only when a fragment is set; otherwise they stay null for the
            // setters below.
            if (fragment != null) {
                temporaryAbsenceGroupConverter = fragment.groupConverter
                dateConverter = fragment.dateConverter
                timeFromDateConverter = fragment.timeFromDateConverter
                xMPersonConverter = fragment.personConverter
            }

            // The current value is read directly, so until the LiveData holds a value the state is
            // null and everything below falls back to the defaults.
            val androidDataBindingViewModelStateValue = if (viewModelState != null) viewModelState.getValue() as TemporaryAbsenceDetailsState? else null

            // Mask 0xb is bits 0, 1 and 3 (state, view model or invalidate-all), which are the
            // inputs of every value derived from the state flags.
            if ((propertyFlags and 0xbL) != 0L) {
                var viewModelIsReplacementRequired: Boolean = false
                if (androidDataBindingViewModelStateValue != null) {
                    viewModelIsNewAbsence = androidDataBindingViewModelStateValue.isNewAbsence
                    viewModelIsReplacementRequired = androidDataBindingViewModelStateValue.isReplacementRequired
                    viewModelStateIsNewAbsence = androidDataBindingViewModelStateValue.isNewAbsence
                }
                // Bits 0x80/0x40 and 0x20/0x10 record which branch was chosen in this pass. They
                // exist only in the local copy, so they never reach mDirtyFlags.
                if ((propertyFlags and 0xbL) != 0L) {
                    if (viewModelIsNewAbsence) {
                        propertyFlags = propertyFlags or 0x80L
                    }
                    else {
                        propertyFlags = propertyFlags or 0x40L
                    }
                }
                if ((propertyFlags and 0xbL) != 0L) {
                    if (viewModelIsReplacementRequired) {
                        propertyFlags = propertyFlags or 0x20L
                    }
                    else {
                        propertyFlags = propertyFlags or 0x10L
                    }
                }

                // Example: isNewAbsence true gives View.VISIBLE; false or a null state gives
                // View.GONE, which is applied to clearButton.
                startTimeInputVisibilityInt = (if (viewModelIsNewAbsence) View.VISIBLE else View.GONE)

                // The hint is resolved from endDateText's resources: replacement_hint when a
                // replacement is required, otherwise replacement_hint_optional, which is also used
                // when the state is null.
                endDateTextandroidHint = endDateText.getResources().getString(if (viewModelIsReplacementRequired) R.string.replacement_hint else R.string.replacement_hint_optional)
            }

            // With no data, all four values stay null and the converter setters receive null.
            val absence: ContactTemporaryAbsence? = if (androidDataBindingViewModelStateValue != null) androidDataBindingViewModelStateValue.data else null
            if (absence != null) {
                viewModelDataEndDate = absence.endDate
                viewModelDataReplacementPerson = absence.replacementPerson
                viewModelDataGroups = absence.groups
                viewModelDataStartDate = absence.startDate
            }

            // Listeners are rebuilt only when the fragment or invalidate-all bit is set and a
            // fragment exists. With a null fragment the locals stay null, and the views below lose
            // their listeners.
            if ((propertyFlags and 0xcL) != 0L && fragment != null) {
                // Reuse the cached listener instances and point them at the current fragment
                if (firstClickListener == null) {
                    firstClickListener = OnClickListenerImpl()
                }
                // setValue returns the same instance, so the cached field and the local refer to
                // one object.
                saveListener = firstClickListener!!.setValue(fragment)
                secondClickListener = if (secondClickListener == null) OnClickListenerImpl1() else secondClickListener
                pickReplacementListener = secondClickListener!!.setValue(fragment)
                thirdClickListener = if (thirdClickListener == null) OnClickListenerImpl2() else thirdClickListener
                discardListener = thirdClickListener!!.setValue(fragment)
                fourthClickListener = if (fourthClickListener == null) OnClickListenerImpl3() else fourthClickListener
                removeReplacementListener = fourthClickListener!!.setValue(fragment)
                fifthClickListener = if (fifthClickListener == null) OnClickListenerImpl4() else fifthClickListener
                endTimeListener = fifthClickListener!!.setValue(fragment)
                sixthClickListener = if (sixthClickListener == null) OnClickListenerImpl5() else sixthClickListener
                endDateListener = sixthClickListener!!.setValue(fragment)
                seventhClickListener = if (seventhClickListener == null) OnClickListenerImpl6() else seventhClickListener
                startTimeListener = seventhClickListener!!.setValue(fragment)
                eighthClickListener = if (eighthClickListener == null) OnClickListenerImpl7() else eighthClickListener
                startDateListener = eighthClickListener!!.setValue(fragment)
                ninthClickListener = if (ninthClickListener == null) OnClickListenerImpl8() else ninthClickListener
                affectedGroupsListener = ninthClickListener!!.setValue(fragment)
            }
        }
        // Runs under the same 0xc mask even when the fragment is null, so clearing the fragment
        // also removes the listeners. Each view gets one cached listener, and this pairing alone
        // decides which fragment handler a tap on that view calls.
        if ((propertyFlags and 0xcL) != 0L) {
            titleText.setOnClickListener(affectedGroupsListener)
            startDateButton.setOnClickListener(discardListener)
            startDateInput.setOnClickListener(endDateListener)
            startTimeInput.setOnClickListener(endTimeListener)
            clearButton.setOnClickListener(removeReplacementListener)
            endDateInputLayoutAlt.setOnClickListener(pickReplacementListener)
            endTimeButton.setOnClickListener(saveListener)
            endTimeInput.setOnClickListener(startDateListener)
            reasonInput.setOnClickListener(startTimeListener)
        }
        // Each helper receives a converter and a value together, so a null converter from a
        // missing fragment reaches it alongside the data.
        if ((propertyFlags and 0xfL) != 0L) {
            QuabeLorApplication_MembersInjector.setGroupFromList<Any>(titleText, temporaryAbsenceGroupConverter, viewModelDataGroups)
            QuabeLorApplication_MembersInjector.setDate(startDateInput, dateConverter, viewModelDataEndDate)
            QuabeLorApplication_MembersInjector.setTime(startTimeInput, timeFromDateConverter, viewModelDataEndDate)
            QuabeLorApplication_MembersInjector.setPerson(endDateText, xMPersonConverter, viewModelDataReplacementPerson)
            QuabeLorApplication_MembersInjector.setDate(endTimeInput, dateConverter, viewModelDataStartDate)
            QuabeLorApplication_MembersInjector.setTime(reasonInput, timeFromDateConverter, viewModelDataStartDate)
        }
        // Enabled state follows isNewAbsence, so an existing absence is shown with its inputs
        // disabled; rootLayout visibility is converted from the same boolean.
        if ((propertyFlags and 0xbL) != 0L) {
            titleInput.setEnabled(viewModelStateIsNewAbsence)
            startTimeInputLayout.setEnabled(viewModelStateIsNewAbsence)
            endDateInputLayout.setEnabled(viewModelStateIsNewAbsence)
            rootLayout.setVisibility(BindingConversions.convertBooleanToVisibility(viewModelStateIsNewAbsence))
            clearButton.setVisibility(startTimeInputVisibilityInt)
            endDateText.setHint(endDateTextandroidHint)
            endDateInputLayoutAlt.setEnabled(viewModelStateIsNewAbsence)
            endTimeButton.setEnabled(viewModelIsNewAbsence)
            endTimeInputLayout.setEnabled(viewModelStateIsNewAbsence)
            reasonInputLayout.setEnabled(viewModelStateIsNewAbsence)
        }
    }
    /**
     * Any nonzero bit counts as pending, including the initial -1.
     */
    public override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        return false
    }
    /**
     * Assigns 0x8 rather than ORing it in; because bit 3 is inside masks 0xf, 0xb and 0xc, a
     * single pass still refreshes every view group.
     */
    public override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x8L
        }
        super.requestRebind()
    }
    /**
     * Local field 0 is the state LiveData registered in executeBindings; returning true lets the
     * base class request a rebind.
     */
    protected override fun onFieldChange(localFieldId: Int, variable: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                return onChangeStateLiveData1(variable as LiveData<*>?, fieldId)
            }
        }
        return false
    }
    /**
     * Only fieldId 0 sets bit 0x1; any other id returns false and causes no rebind.
     */
    private fun onChangeStateLiveData1(stateLiveData: LiveData<*>?, fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1L
            }
            return true
        }
        return false
    }
    /**
     * Each listener class holds the fragment passed to setValue and forwards the tapped view to
     * one fragment method. onClick throws a NullPointerException if no fragment was set, because
     * value is dereferenced with !!.
     */
    public class OnClickListenerImpl1 : View.OnClickListener {
        private var value: TemporaryAbsenceDetailsFragment? = null
        public fun setValue(value: TemporaryAbsenceDetailsFragment?): OnClickListenerImpl1 {
            this.value = value
            return this
        }
        override fun onClick(arg0: View): Unit  {
            this.value!!.onPickReplacementClick(arg0)
        }
    }
    public class OnClickListenerImpl3 : View.OnClickListener {
        private var value: TemporaryAbsenceDetailsFragment? = null
        public fun setValue(value: TemporaryAbsenceDetailsFragment?): OnClickListenerImpl3 {
            this.value = value
            return this
        }
        override fun onClick(arg0: View): Unit  {
            this.value!!.onRemoveReplacementClick(arg0)
        }
    }
    public class OnClickListenerImpl4 : View.OnClickListener {
        private var value: TemporaryAbsenceDetailsFragment? = null
        public fun setValue(value: TemporaryAbsenceDetailsFragment?): OnClickListenerImpl4 {
            this.value = value
            return this
        }
        override fun onClick(arg0: View): Unit  {
            this.value!!.showEndTimePicker(arg0)
        }
    }
    public class OnClickListenerImpl6 : View.OnClickListener {
        private var value: TemporaryAbsenceDetailsFragment? = null
        public fun setValue(value: TemporaryAbsenceDetailsFragment?): OnClickListenerImpl6 {
            this.value = value
            return this
        }
        override fun onClick(arg0: View): Unit  {
            this.value!!.showStartTimePicker(arg0)
        }
    }
    public class OnClickListenerImpl8 : View.OnClickListener {
        private var value: TemporaryAbsenceDetailsFragment? = null
        public fun setValue(value: TemporaryAbsenceDetailsFragment?): OnClickListenerImpl8 {
            this.value = value
            return this
        }
        override fun onClick(arg0: View): Unit  {
            this.value!!.showAffectedGroup(arg0)
        }
    }
    public class OnClickListenerImpl7 : View.OnClickListener {
        private var value: TemporaryAbsenceDetailsFragment? = null
        public fun setValue(value: TemporaryAbsenceDetailsFragment?): OnClickListenerImpl7 {
            this.value = value
            return this
        }
        override fun onClick(arg0: View): Unit  {
            this.value!!.showStartDatePicker(arg0)
        }
    }
    public class OnClickListenerImpl5 : View.OnClickListener {
        private var value: TemporaryAbsenceDetailsFragment? = null
        public fun setValue(value: TemporaryAbsenceDetailsFragment?): OnClickListenerImpl5 {
            this.value = value
            return this
        }
        override fun onClick(arg0: View): Unit  {
            this.value!!.showEndDatePicker(arg0)
        }
    }
    public class OnClickListenerImpl2 : View.OnClickListener {
        private var value: TemporaryAbsenceDetailsFragment? = null
        public fun setValue(value: TemporaryAbsenceDetailsFragment?): OnClickListenerImpl2 {
            this.value = value
            return this
        }
        /**
         * The discard button acts as back: the fragment's back handling asks to discard unsaved
         * changes, otherwise leaves the screen.
         */
        override fun onClick(arg0: View): Unit  {
            this.value!!.requireActivity().onBackPressed()
        }
    }
    public class OnClickListenerImpl : View.OnClickListener {
        private var value: TemporaryAbsenceDetailsFragment? = null
        public fun setValue(value: TemporaryAbsenceDetailsFragment?): OnClickListenerImpl {
            this.value = value
            return this
        }
        override fun onClick(arg0: View): Unit  {
            this.value!!.onSaveClick(arg0)
        }
    }
    companion object {
        /**
         * Shared by every instance and filled once in the companion init, before any constructor
         * calls mapBindings.
         */
        private val sViewsWithIds: SparseIntArray = SparseIntArray()
        init {
            // views without bindings that still need to be looked up
            sViewsWithIds.put(R.id.details_section, 17)
            sViewsWithIds.put(R.id.vertical_50_guideline, 18)
            sViewsWithIds.put(R.id.imageView5, 19)
            sViewsWithIds.put(R.id.textView9, 20)
            sViewsWithIds.put(R.id.view4, 21)
            sViewsWithIds.put(R.id.imageView6, 22)
            sViewsWithIds.put(R.id.view5, 23)
            sViewsWithIds.put(R.id.imageView7, 24)
            sViewsWithIds.put(R.id.view6, 25)
        }
    }
}
