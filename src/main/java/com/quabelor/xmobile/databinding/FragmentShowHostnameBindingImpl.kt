/*
 * Binds the show-hostname login screen's views to a ShowHostnameFragmentViewModel, a
 * ShowHostnameFragment and a ProgressCircleViewModel, plus an included progress circle binding.
 * Setters and observable change callbacks OR bits into mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits and updates only the views whose masks match.
 * The hostname input is two-way: its text watcher writes typed text into the view model's
 * hostName, and that change marks the text dirty again. Four click callbacks route through
 * _internalCallbackOnClick by source id, and the submit button forwards to the fragment's
 * refreshHostname.
 */
package com.quabelor.xmobile.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.InverseBindingListener
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.common.base.Optional
import com.quabelor.xmobile.R
import com.quabelor.xmobile.event.GlobalNavigationEvent
import com.quabelor.xmobile.event.LoginEventResult
import com.quabelor.xmobile.generated.callback.OnClickListener
import com.quabelor.xmobile.login.mvvm.ShowHostnameFragment
import com.quabelor.xmobile.login.mvvm.ShowHostnameFragmentViewModel
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel
import com.quabelor.xmobile.ui.BindingConversions
import org.greenrobot.eventbus.EventBus

/**
 * Each slot filled by mapBindings is cast to the view type the base class expects. The 4 is the
 * number of observable registration slots, which onFieldChange receives as ids 0 to 3.
 */
class FragmentShowHostnameBindingImpl private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>) :
    FragmentShowHostnameBinding(bindingComponent, root, 4,
        bindings[11] as TextView?,
        bindings[3] as MaterialButton?,
        bindings[9] as LinearLayout?,
        bindings[1] as ImageView?,
        bindings[7] as TextView?,
        bindings[8] as ProgressCircleBindableBinding?,
        bindings[4] as MaterialButton?,
        bindings[6] as TextView?,
        bindings[5] as Button?,
        bindings[2] as TextInputEditText?,
        bindings[10] as TextInputLayout?), OnClickListener.Listener {
    /**
     * Created lazily in executeBindings and then reused, so each rebind only swaps the fragment it
     * calls.
     */
    private var mOnClickListenerImpl: OnClickListenerImpl? = null
    /**
     * This is the inverse half of the two-way hostname binding. It reads the input's current text
     * and stores it in the view model's hostName, and does nothing when no view model is set or
     * hostName is null.
     */
    private val hostnameInputandroidTextAttrChanged: InverseBindingListener = object : InverseBindingListener {
        override fun onChange() {
            val hostnameInputTextString = TextViewBindingAdapter.getTextString(hostnameInput)
            val androidXmBaseUrlViewModel = mViewModel
            if (androidXmBaseUrlViewModel != null) {
                val metadata = androidXmBaseUrlViewModel.hostName
                metadata?.set(hostnameInputTextString)
            }
        }
    }
    /**
     * Bit set of pending updates: 0x1 progress circle view model, 0x2 hostName, 0x4 included
     * progress circle, 0x8 view model, 0x10 fragment and 0x20 full refresh. It starts with every
     * bit set, but init replaces it through invalidateAll.
     */
    private var mDirtyFlags: Long = -0x1
    private val mboundView0: LinearLayout
    private val mCallback10: View.OnClickListener
    private val mCallback8: View.OnClickListener
    private val mCallback9: View.OnClickListener
    private val mCallback7: View.OnClickListener

    /**
     * Finds the 12 views and the include under root using the static tables in the companion
     * object, then hands the array to the primary constructor.
     */
    constructor(bindingComponent: DataBindingComponent?, root: View) :
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds))

    /**
     * Clears the tags that mapBindings read from the layout and registers this binding under
     * R.id.dataBinding on root. It also builds the click callbacks with source ids 1 to 4,
     * matching the branches in _internalCallbackOnClick.
     */
    init {
        submitButton.setTag(null)
        logoImage.setTag(null)
        mboundView0 = bindings[0] as LinearLayout
        mboundView0.setTag(null)
        titleText.setTag(null)
        cancelButton.setTag(null)
        messageText.setTag(null)
        helpButton.setTag(null)
        hostnameInput.setTag(null)
        root.setTag(R.id.dataBinding, this)
        mCallback10 = OnClickListener(this, 4)
        mCallback8 = OnClickListener(this, 2)
        mCallback9 = OnClickListener(this, 3)
        mCallback7 = OnClickListener(this, 1)
        // Marks everything dirty, so the first executeBindings sets every listener, visibility and
        // text.
        invalidateAll()
    }

    /**
     * Passes the owner on to the included progress circle binding, so both bindings observe with
     * the same lifecycle.
     */
    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        progressCircle.setLifecycleOwner(lifecycleOwner)
    }

    /**
     * Listener utility class that holds a reference to a [Fragment] event
     * handler and is a [View.OnClickListener].
     */
    class OnClickListenerImpl : View.OnClickListener {
        private var fragment: ShowHostnameFragment? = null
        fun setValue(fragment: ShowHostnameFragment?): OnClickListenerImpl {
            this.fragment = fragment
            return this
        }

        /**
         * Requires that setValue received a non-null fragment; executeBindings only attaches this
         * listener after passing it a non-null one.
         */
        override fun onClick(android: View?) {
            fragment!!.refreshHostname()
        }
    }

    /**
     * Reports pending work if this binding has dirty bits or the included progress circle binding
     * does.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        if (progressCircle.hasPendingBindings()) {
            return true
        }
        return false
    }

    override fun invalidateAll() {
        synchronized(this) {
            // Assigns 0x20 rather than ORing it in. Every mask tested in executeBindings includes
            // 0x20, so this one bit refreshes all views.
            mDirtyFlags = 0x20L
        }
        progressCircle.invalidateAll()
        requestRebind()
    }

    /**
     * Dispatches on the registration slot the changed object was registered under: 0 progress
     * circle view model, 1 hostName, 2 progress circle, 3 view model.
     */
    override fun onFieldChange(localFieldId: Int, anyObject: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> return onChangeProgressCircleViewModel(anyObject, fieldId)
            1 -> return onChangeViewModelHostName(anyObject, fieldId)
            2 -> return onChangeProgressCircle(anyObject, fieldId)
            3 -> return onChangeViewModel(anyObject, fieldId)
        }
        return false
    }

    /**
     * Only field id 0 marks the object dirty. Any other property id returns false and triggers no
     * rebind; the same rule holds for the three handlers below.
     */
    private fun onChangeProgressCircleViewModel(anyObject: Any?, fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1L
            }
            return true
        }
        return false
    }

    /**
     * Bit 0x2 makes executeBindings re-read hostName and update the input text.
     */
    private fun onChangeViewModelHostName(anyObject: Any?, fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x2L
            }
            return true
        }
        return false
    }

    private fun onChangeProgressCircle(anyObject: Any?, fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x4L
            }
            return true
        }
        return false
    }

    /**
     * Bit 0x8 refreshes both the visibilities and the hostName text.
     */
    private fun onChangeViewModel(anyObject: Any?, fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x8L
            }
            return true
        }
        return false
    }

    /**
     * Routes a variable id to its setter: 11 progress circle view model, 14 fragment, 15 view
     * model. Any other id returns false, so the caller learns it was not handled.
     */
    override fun setVariable(variableId: Int, android: Any?): Boolean {
        var variableSet = true
        if (11 == variableId) {
            setProgressCircleViewModel(android as ProgressCircleViewModel?)
        }
        else if (14 == variableId) {
            // The fragment has no registration slot, so only the 0x10 bit records the change; that
            // bit re-attaches the submit button listener.
            this.mFragment = android as ShowHostnameFragment?
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x10L
            }
            notifyPropertyChanged(14)
            super.requestRebind()
        }
        else if (15 == variableId) {
            setViewModel(android as ShowHostnameFragmentViewModel?)
        }
        else {
            variableSet = false
        }
        return variableSet
    }

    override fun setProgressCircleViewModel(progressCircleViewModel: ProgressCircleViewModel?) {
        // Registering in slot 0 makes later changes to this object arrive in onFieldChange.
        updateRegistration(0, progressCircleViewModel)
        this.mProgressCircleViewModel = progressCircleViewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x1L
        }
        notifyPropertyChanged(11)
        super.requestRebind()
    }

    fun setViewModel(viewModel: ShowHostnameFragmentViewModel?) {
        // Slot 3 replaces any earlier view model's registration, while its hostName gets its own
        // slot 1 inside executeBindings.
        updateRegistration(3, viewModel)
        this.mViewModel = viewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x8L
        }
        notifyPropertyChanged(15)
        super.requestRebind()
    }

    /**
     * Receives clicks from the four callbacks built in init, keyed by their source id. Each branch
     * does nothing when no view model is bound.
     */
    override fun _internalCallbackOnClick(sourceId: Int,
                         android: View?) {
        when (sourceId) {
            1 -> {
                val viewModel = mViewModel
                if (viewModel != null) {
                    // Source 1 is attached to cancelButton and posts a ScanQRCodeButtonClicked
                    // login result with both optional values absent.
                    EventBus.getDefault().post(LoginEventResult.succeeded(LoginEventResult.Type.ScanQRCodeButtonClicked, Optional.absent(), Optional.absent()))
                }
            }
            2 -> {
                val viewModel = mViewModel
                if (viewModel != null) {
                    // Source 2, from helpButton, posts a switch-accounts navigation event on the
                    // default EventBus.
                    val globalNavigationEvent: GlobalNavigationEvent = GlobalNavigationEvent.fromType(GlobalNavigationEvent.Type.SWITCH_ACCOUNTS)
                    EventBus.getDefault().post(globalNavigationEvent)
                }
            }
            3 -> {
                val viewModel = mViewModel
                if (viewModel != null) {
                    // Source 3, from messageText, opens feedback using the activity of the view
                    // model's view.
                    viewModel.messagePresenter.openFeedbackActivity(viewModel.view.activity)
                }
            }
            4 -> {
                val viewModel = mViewModel
                if (viewModel != null) {
                    // Source 4 comes from titleText.
                    viewModel.messagePresenter.openPrivacyPolicy()
                }
            }
        }
    }

    override fun executeBindings() {
        var x: Long
        // Takes and clears the flags under the lock, so a change that arrives while views are
        // updating sets new bits and schedules another pass.
        synchronized(this) {
            x = mDirtyFlags
            mDirtyFlags = 0
        }
        val progressCircleViewModel = mProgressCircleViewModel
        val fragment = mFragment
        val viewModel = mViewModel
        var getHostnameFragmentViewModelOnClickRefreshHostnameNameViewModelOnClickRefreshHostnameNameNull: OnClickListenerImpl? = null
        // Example: setVariable(14, fragment) leaves x = 0x10, so 0x30 matches and the submit
        // listener is pointed at the new fragment. A null fragment leaves the listener variable
        // null, and the button loses its listener.
        if (x and (0x30).toLong() != 0L && fragment != null) {
            // read fragment::refreshHostname
            if (mOnClickListenerImpl == null) {
                mOnClickListenerImpl = OnClickListenerImpl()
            }
            getHostnameFragmentViewModelOnClickRefreshHostnameNameViewModelOnClickRefreshHostnameNameNull = mOnClickListenerImpl!!.setValue(fragment)
        }
        var visibilityCheckForStoredAccounts = false
        var switchAccountsVisible = false
        var getHostnameFragmentUpdateAccountInAccountDowndocomponentsnippetsCrossSingleAccountInputVisibilityIntViewGONEIntViewGONE = 0
        var getHostnameFragmentEtHostnamehostNameJavaLangStringnull: String? = null
        // Example: a hostName change leaves x = 0x2, which passes 0x2a but not 0x28. Only the text
        // is re-read, and the visibilities stay as they were.
        if (x and (0x2a).toLong() != 0L) {
            if (x and (0x28).toLong() != 0L) {
                var noStoredAccount = false
                var noStoredAccountForLogo = false
                // With no view model every flag stays false, so the logo is GONE and the other
                // views get convertBooleanToVisibility(false).
                if (viewModel != null) {
                    noStoredAccount = viewModel.sharedPreferencesManager.getCurrentAccount() == null
                    noStoredAccountForLogo = viewModel.sharedPreferencesManager.getCurrentAccount() == null
                    switchAccountsVisible = viewModel.isSwitchAccountsVisible()
                }
                if (x and (0x28).toLong() != 0L) {
                    x = if (noStoredAccountForLogo) {
                        x or (0x80).toLong()
                    } else {
                        x or (0x40).toLong()
                    }
                }
                // The logo is shown only when the shared preferences report no current account.
                getHostnameFragmentUpdateAccountInAccountDowndocomponentsnippetsCrossSingleAccountInputVisibilityIntViewGONEIntViewGONE = if (noStoredAccountForLogo) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                visibilityCheckForStoredAccounts = noStoredAccount
            }

            // read viewModel.hostName
            val androidXmBaseUrlViewModelHostNameString = viewModel?.hostName
            // Registers hostName in slot 1 on every pass through this branch, so typing or any
            // other change to it comes back through onChangeViewModelHostName.
            updateRegistration(1, androidXmBaseUrlViewModelHostNameString)
            getHostnameFragmentEtHostnamehostNameJavaLangStringnull = androidXmBaseUrlViewModelHostNameString?.get()
        }

        // batch finished
        if (x and (0x30).toLong() != 0L) {
            this.submitButton.setOnClickListener(getHostnameFragmentViewModelOnClickRefreshHostnameNameViewModelOnClickRefreshHostnameNameNull)
        }
        if (x and (0x28).toLong() != 0L) {
            this.logoImage.setVisibility(getHostnameFragmentUpdateAccountInAccountDowndocomponentsnippetsCrossSingleAccountInputVisibilityIntViewGONEIntViewGONE)
            this.titleText.setVisibility(BindingConversions.convertBooleanToVisibility(visibilityCheckForStoredAccounts))
            this.messageText.setVisibility(BindingConversions.convertBooleanToVisibility(visibilityCheckForStoredAccounts))
            this.helpButton.setVisibility(BindingConversions.convertBooleanToVisibility(switchAccountsVisible))
        }
        // Only a full refresh sets the four click callbacks and the text watcher, because those
        // objects are fixed after init.
        if (x and (0x20).toLong() != 0L) {
            this.titleText.setOnClickListener(this.mCallback10)
            this.cancelButton.setOnClickListener(this.mCallback7)
            this.messageText.setOnClickListener(this.mCallback9)
            this.helpButton.setOnClickListener(this.mCallback8)
            TextViewBindingAdapter.setTextWatcher(hostnameInput, null, null, null
                , hostnameInputandroidTextAttrChanged)
        }
        // Runs for a new progress circle view model or a full refresh.
        if (x and (0x21).toLong() != 0L) {
            progressCircle.setViewModel(progressCircleViewModel)
        }
        if (0x2a.toLong() and x != 0L) {
            // TextViewBindingAdapter.setText returns without touching the view when the text
            // already matches. That keeps the two-way loop from resetting the text on each
            // keystroke.
            TextViewBindingAdapter.setText(hostnameInput, getHostnameFragmentEtHostnamehostNameJavaLangStringnull)
        }
        // Runs the included binding after its view model is set, so it shows the new values in
        // this same pass.
        ViewDataBinding.executeBindingsOn(progressCircle)
    }

    companion object {
        private val sIncludes: ViewDataBinding.IncludedLayouts = ViewDataBinding.IncludedLayouts(12)
        private val sViewsWithIds: SparseIntArray = SparseIntArray()

        /**
         * The include occupies slot 8 inside root slot 0, and the three view ids map to slots 9,
         * 10 and 11 of the bindings array.
         */
        init {
            sIncludes.setIncludes(0, arrayOf("progress_circle_bindable"), intArrayOf(8), intArrayOf(R.layout.progress_circle_bindable))
            sViewsWithIds.put(R.id.hostname_form_layout, 9)
            sViewsWithIds.put(R.id.xm_host_til, 10)
            sViewsWithIds.put(R.id.deactivatingDevice, 11)
        }
    }
}
