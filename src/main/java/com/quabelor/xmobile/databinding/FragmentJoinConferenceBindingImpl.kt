/*
 * Binds a join-conference screen made of two buttons and two included layouts, phone_entry and
 * progress_circle_bindable, each with its own child binding. The three variables, with ids 10, 11
 * and 15, each register their observable in a local slot, set a dirty bit and request a rebind.
 * Observable callbacks come through onFieldChange and set the same bits. executeBindings clears
 * mDirtyFlags under the lock, sets the join button's enabled state from joinEnabled and forwards
 * view models to the child bindings. It then runs both child bindings. Clicks reach
 * _internalCallbackOnClick through two OnClickListener instances keyed by source id. invalidateAll
 * and setLifecycleOwner also pass through to both children.
 */
package com.quabelor.xmobile.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.databinding.DataBindingComponent
import androidx.databinding.ObservableBoolean
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner

import com.google.common.base.Optional
import com.quabelor.xmobile.R
import com.quabelor.xmobile.alerts.AlertsEventResult
import com.quabelor.xmobile.component.phone.PhoneEntryViewModel
import com.quabelor.xmobile.generated.callback.OnClickListener
import com.quabelor.xmobile.model.xm.XMResponseInput
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel
import com.quabelor.xmobile.widget.joinconference.JoinConferenceViewModel

import org.greenrobot.eventbus.EventBus

/**
 * 6 is the number of local observable slots (0 to 5) dispatched by onFieldChange. Slots 4 and 5
 * hold the included child bindings declared in sIncludes.
 */
class FragmentJoinConferenceBindingImpl private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>,
) : FragmentJoinConferenceBinding(
    bindingComponent, root, 6,
    bindings[3] as Button?,
    bindings[5] as PhoneEntryBinding?,
    bindings[4] as ProgressCircleBindableBinding?,
    bindings[2] as Button?
), OnClickListener.Listener {

    // views
    private val mboundView0: LinearLayout
    private val mboundView1: LinearLayout

    // listeners
    private val mCallback8: View.OnClickListener
    /**
     * Both listeners are created once in init and attached only on a pass that has bit 0x40 set.
     */
    private val mCallback7: View.OnClickListener

    // dirty flag
    private var mDirtyFlags: Long = -1L

    /**
     * Checks its own flags under the lock, then each child outside it. Pending work in either
     * included layout counts as pending here.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        if (this.progressCircle.hasPendingBindings()) {
            return true
        }
        if (this.phoneEntry.hasPendingBindings()) {
            return true
        }
        return false
    }

    /**
     * 0x40 replaces any pending bits. Every mask in executeBindings (0x49, 0x42, 0x60, 0x40)
     * contains it, so the next pass redoes everything, including attaching the listeners.
     */
    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x40L
        }
        this.progressCircle.invalidateAll()
        this.phoneEntry.invalidateAll()

        requestRebind()
    }

    /**
     * localFieldId is the slot given to updateRegistration. Each handler reacts only to fieldId 0.
     * Any other property id returns false and schedules nothing.
     */
    override fun onFieldChange(
        localFieldId: Int,
        obj: Any?,
        fieldId: Int
    ): Boolean {
        return when (localFieldId) {
            0 -> onChangeJoinConferenceButtonEnabled(obj as ObservableBoolean?, fieldId)
            1 -> onChangePhoneEntryViewModel(obj as PhoneEntryViewModel?, fieldId)
            2 -> onChangeProgressCircle(obj as ProgressCircleBindableBinding?, fieldId)
            3 -> onChangeJoinConference(obj as JoinConferenceViewModel?, fieldId)
            4 -> onChangePhoneEntry(obj as PhoneEntryBinding?, fieldId)
            5 -> onChangeProgressCircleViewModel(obj as ProgressCircleViewModel?, fieldId)
            else -> false
        }
    }

    /**
     * Unknown ids return false so the caller can tell the variable was not taken.
     */
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        when (variableId) {
            11 -> {
                setProgressCircleViewModel(variable as ProgressCircleViewModel?)
                return true
            }
            10 -> {
                setPhoneEntryViewModel(variable as PhoneEntryViewModel?)
                return true
            }
            15 -> {
                setJoinConference(variable as JoinConferenceViewModel?)
                return true
            }
        }
        return false
    }

    /**
     * updateRegistration(1, …) moves slot 1's observer from the previous model to this one. A null
     * model clears the slot.
     */
    override fun setPhoneEntryViewModel(PhoneEntryViewModel: PhoneEntryViewModel?) {
        this.updateRegistration(1, PhoneEntryViewModel)
        mPhoneEntryViewModel = PhoneEntryViewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x2L
        }
        notifyPropertyChanged(10)
        super.requestRebind()
    }

    /**
     * Slot 3 and bit 0x8. A new model also makes the next pass re-read joinEnabled through mask
     * 0x49.
     */
    fun setJoinConference(JoinConference: JoinConferenceViewModel?) {
        this.updateRegistration(3, JoinConference)
        mJoinConferenceViewModel = JoinConference
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x8L
        }
        notifyPropertyChanged(15)
        super.requestRebind()
    }

    override fun setProgressCircleViewModel(ProgressCircleViewModel: ProgressCircleViewModel?) {
        this.updateRegistration(5, ProgressCircleViewModel)
        mProgressCircleViewModel = ProgressCircleViewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x20L
        }
        notifyPropertyChanged(11)
        super.requestRebind()
    }

    /**
     * Taking and zeroing the flags under the lock means changes that arrive during the pass set
     * new bits and trigger another pass.
     */
    override fun executeBindings() {
        var dirtyFlags: Long = 0
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }
        var ob: ObservableBoolean? = null
        val phoneEntryViewModel: PhoneEntryViewModel? = mPhoneEntryViewModel
        val joinConference: JoinConferenceViewModel? = mJoinConferenceViewModel
        val progressCircleViewModel: ProgressCircleViewModel? = mProgressCircleViewModel
        var androidDatabindingXmobileWidgetJoinconferenceObDE = false

        // 0x49 covers a change of the ObservableBoolean (0x1), a replaced view model (0x8) and a
        // full invalidate (0x40). Slot 0 is re-registered to the current joinEnabled so an old
        // model's boolean stops notifying. A null model or a null boolean leaves the value false,
        // which disables the join button.
        if (dirtyFlags and 0x49L != 0L) {
            if (joinConference != null) {
                ob = joinConference.joinEnabled
            }
            updateRegistration(0, ob)
            if (ob != null) {
                androidDatabindingXmobileWidgetJoinconferenceObDE = ob.get()
            }
        }

        if (dirtyFlags and 0x40L != 0L) {
            this.joinButton.setOnClickListener(mCallback8)
            this.cancelButton.setOnClickListener(mCallback7)
        }
        if (dirtyFlags and 0x49L != 0L) {
            this.joinButton.setEnabled(androidDatabindingXmobileWidgetJoinconferenceObDE)
        }
        // 0x42 reacts to a new phone entry model or a full invalidate, and 0x60 to a new progress
        // model or a full invalidate.
        if (dirtyFlags and 0x42L != 0L) {
            this.phoneEntry.setViewModel(phoneEntryViewModel)
        }
        if (dirtyFlags and 0x60L != 0L) {
            this.progressCircle.setViewModel(progressCircleViewModel)
        }
        // Runs on every pass, even with no local bits, so the children apply their own pending
        // changes.
        ViewDataBinding.executeBindingsOn(this.progressCircle)
        ViewDataBinding.executeBindingsOn(this.phoneEntry)
    }

    /**
     * Each of the six onChange handlers sets the bit that belongs to its slot: 0x1, 0x2, 0x4, 0x8,
     * 0x10 or 0x20.
     */
    private fun onChangeJoinConferenceButtonEnabled(
        buttonEnabled: ObservableBoolean?,
        fieldId: Int
    ): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1L
            }
            return true
        }
        return false
    }

    private fun onChangePhoneEntryViewModel(
        phoneEntryViewModel: PhoneEntryViewModel?,
        fieldId: Int
    ): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x2L
            }
            return true
        }
        return false
    }

    private fun onChangeProgressCircle(
        binding: ProgressCircleBindableBinding?,
        fieldId: Int
    ): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x4L
            }
            return true
        }
        return false
    }

    private fun onChangeJoinConference(
        joinConference: JoinConferenceViewModel?,
        fieldId: Int
    ): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x8L
            }
            return true
        }
        return false
    }

    private fun onChangePhoneEntry(
        binding: PhoneEntryBinding?,
        fieldId: Int
    ): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x10L
            }
            return true
        }
        return false
    }

    private fun onChangeProgressCircleViewModel(
        viewModel: ProgressCircleViewModel?,
        fieldId: Int
    ): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x20L
            }
            return true
        }
        return false
    }

    /**
     * Passes the owner on so the included layouts use the same lifecycle owner as this screen.
     */
    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        this.progressCircle.setLifecycleOwner(lifecycleOwner)
        this.phoneEntry.setLifecycleOwner(lifecycleOwner)
    }

    override fun _internalCallbackOnClick(
        sourceId: Int,
        callbackArg0: View?
    ) {
        // Source id 2 belongs to joinButton (mCallback8) and source id 1 belongs to cancelButton
        // (mCallback7). Both do nothing while the view model is null.
        when (sourceId) {
            // The join button only calls onCallMeClicked on the current model.
            2 -> {
                // localize variables for thread safety
                val joinConferenceCallbackOnClickBCallMeC = this.mJoinConferenceViewModel
                joinConferenceCallbackOnClickBCallMeC?.onCallMeClicked()
            }
            // Cancel posts a SEND_RESPONSE event with the model's xmResponse and an absent
            // redirect target. The payload object is built only to pass its two fields to
            // forSendResponse. If xmResponse is null, nothing is posted.
            1 -> {
                // localize variables for thread safety
                val joinConference: JoinConferenceViewModel? = this.mJoinConferenceViewModel
                if (joinConference != null) {
                    val xmResponse: XMResponseInput? = joinConference.xmResponse
                    if (xmResponse != null) {
                        val eventBus: EventBus = joinConference.eventBus
                        val absent: Optional<String> = Optional.absent()
                        val inboxRedirectTarget = AlertsEventResult.InboxRedirectTarget(absent)
                        val sendResponseType: AlertsEventResult.Type = AlertsEventResult.Type.SEND_RESPONSE
                        val alertResultPayload =
                            AlertsEventResult.AlertResultPayload(xmResponse, inboxRedirectTarget)
                        eventBus.post(AlertsEventResult.forSendResponse(alertResultPayload.xmResponse, alertResultPayload.redirectTarget))
                    }
                }
            }
        }
    }

    /**
     * Six include slots. Slot 0 (the root) includes progress_circle_bindable at bindings index 4,
     * and slot 1 (mboundView1) includes phone_entry at index 5.
     */
    companion object {

        // Included layouts
        private val sIncludes = ViewDataBinding.IncludedLayouts(6)
        /**
         * Null because no views outside the include and tag mapping need fields.
         */
        private val sViewsWithIds: SparseIntArray? = null

        init {
            sIncludes.setIncludes(
                0,
                arrayOf("progress_circle_bindable"),
                intArrayOf(4),
                intArrayOf(R.layout.progress_circle_bindable)
            )
            sIncludes.setIncludes(1, arrayOf("phone_entry"),
                intArrayOf(5),
                intArrayOf(R.layout.phone_entry))
        }
    }

    /**
     * 6 is the binding array size, covering indices 0 to 5 as read by the private constructor.
     */
    @JvmOverloads
    constructor(bindingComponent: DataBindingComponent?, root: View) :
            this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds)) {
    }

    /**
     * mCallback8 and mCallback7 must be assigned before the first pass, because bit 0x40 from
     * invalidateAll makes executeBindings attach them. Tagging the root with R.id.dataBinding lets
     * this binding be found from its view.
     */
    init {
        this.joinButton.setTag(null)
        this.mboundView0 = bindings[0] as LinearLayout
        this.mboundView0.setTag(null)
        this.mboundView1 = bindings[1] as LinearLayout
        this.mboundView1.setTag(null)
        this.cancelButton.setTag(null)
        root.setTag(R.id.dataBinding, this)
        mCallback8 = OnClickListener(this, 2)
        mCallback7 = OnClickListener(this, 1)
        invalidateAll()
    }
}
