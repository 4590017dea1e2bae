/*
 * Binds a phone-entry layout (a country spinner, two text fields, their containers and an icon) to
 * a PhoneEntryViewModel. A change of the view model or of one of its three observable fields sets
 * a bit in mDirtyFlags. executeBindings later takes those bits and refreshes only the views that
 * depend on them. Edits flow back the other way: inverse listeners copy the spinner position and
 * the field text into the view model's observables, and the text and click callbacks route to view
 * model methods by source id. Each of these paths reads mViewModel at call time and skips its view
 * model work while it is null.
 */
package com.quabelor.xmobile.databinding;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.adapters.AdapterViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.textfield.TextInputLayout;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.component.phone.CountriesSpinnerAdapter;
import com.quabelor.xmobile.component.phone.PhoneEntryViewModel;
import com.quabelor.xmobile.generated.callback.AfterTextChanged;
import com.quabelor.xmobile.generated.callback.OnClickListener;

public class PhoneEntryBindingImpl extends PhoneEntryBinding implements OnClickListener.Listener, AfterTextChanged.Listener {

    /**
     * Two-way write-back for the spinner: copies the selected position into the view model's
     * selectedCountryIndexField, so a user's pick reaches the view model; skipped when the view
     * model or that field is null.
     */
    private InverseBindingListener spinnerSelectionListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            int callbackArg0 = spinner.getSelectedItemPosition();
            // viewModel
            PhoneEntryViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getSelectedCountryIndexField()
            ObservableInt viewModelSelectedCountryIndexField = null;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelSelectedCountryIndexField = viewModel.getSelectedCountryIndexField();

                if (viewModelSelectedCountryIndexField != null) {
                    viewModelSelectedCountryIndexField.set(callbackArg0);
                }
            }
        }
    };
    /**
     * Two-way write-back for numberInput: its text goes into phoneExtensionField, the same field
     * that executeBindings writes into numberInput, so together they form one two-way binding.
     */
    private InverseBindingListener firstTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg0 = TextViewBindingAdapter.getTextString(numberInput);
            // viewModel
            PhoneEntryViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getPhoneExtensionField()
            ObservableField<String> viewModelPhoneExtensionField = null;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelPhoneExtensionField = viewModel.getPhoneExtensionField();

                if (viewModelPhoneExtensionField != null) {
                    viewModelPhoneExtensionField.set(callbackArg0);
                }
            }
        }
    };
    /**
     * Two-way write-back for extensionInput: its text goes into phoneNumberField, which
     * executeBindings also copies into extensionInput.
     */
    private InverseBindingListener secondTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg0 = TextViewBindingAdapter.getTextString(extensionInput);
            // viewModel
            PhoneEntryViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getPhoneNumberField()
            ObservableField<String> viewModelPhoneNumberField = null;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelPhoneNumberField = viewModel.getPhoneNumberField();

                if (viewModelPhoneNumberField != null) {
                    viewModelPhoneNumberField.set(callbackArg0);
                }
            }
        }
    };

    /**
     * Dirty bits: 0x1 phoneNumberField, 0x2 selectedCountryIndexField, 0x4 phoneExtensionField,
     * 0x8 the view model itself, 0x10 a full rebind from invalidateAll. Starts at -1 (all set),
     * but the constructor's invalidateAll replaces it with 0x10 before any binding runs.
     */
    private long mDirtyFlags = -1L;
    private final View.OnClickListener mCallback1;
    private final TextViewBindingAdapter.AfterTextChanged mCallback2;
    private final TextViewBindingAdapter.AfterTextChanged mCallback3;

    public PhoneEntryBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings collects the layout's six views into an array whose indexes the private
        // constructor casts below; no includes and no id-only views are mapped.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, null));
    }

    private PhoneEntryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observable slots used with updateRegistration: 0 to 2 for the three
        // fields, 3 for the view model.
        super(bindingComponent, root, 4
                , (Spinner) bindings[1]
                , (LinearLayout) bindings[0]
                , (EditText) bindings[4]
                , (TextInputLayout) bindings[3]
                , (EditText) bindings[2]
                , (ImageView) bindings[5]
        );
        // Clears the layout tags that mapBindings used to locate each view.
        this.spinner.setTag(null);
        this.spinnerContainer.setTag(null);
        this.numberInput.setTag(null);
        this.numberInputLayout.setTag(null);
        this.extensionInput.setTag(null);
        this.iconView.setTag(null);
        // Lets DataBindingUtil.getBinding(root) return this instance.
        root.setTag(R.id.dataBinding, this);
        // listeners
        mCallback1 = new OnClickListener(this, 3);
        // Source ids 1 and 2 select the branch in _internalCallbackAfterTextChanged: id 1 goes to
        // onAfterTextChanged, id 2 to onPhoneNumberEdited. _internalCallbackOnClick never checks the click
        // callback's id.
        mCallback2 = new AfterTextChanged(this, 1);
        mCallback3 = new AfterTextChanged(this, 2);
        // Schedules the first full bind (bit 0x10), which is also the only pass that attaches the
        // listeners.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 15 is the generated id of the viewModel variable; any other id is reported as not
        // handled by returning false.
        if (15 == variableId) {
            setViewModel(((PhoneEntryViewModel) variable));
        } else
        {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(PhoneEntryViewModel ViewModel) {
        // Slot 3 listens to the view model itself, so its property changes arrive in onFieldChange
        // case 3; registering a different object replaces the old listener.
        updateRegistration(3, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 is inside every mask in executeBindings except the listener block 0x10, so
            // the next pass re-reads every value derived from the view model.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    private boolean onChangeViewModel(PhoneEntryViewModel ViewModel, int fieldId) {
        // fieldId 0 means all properties changed; a specific property id is ignored, so only a
        // wholesale change of the view model triggers a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelPhoneNumberField(ObservableField ViewModelPhoneNumberField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelSelectedCountryIndexField(ObservableInt ViewModelSelectedCountryIndexField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelPhoneExtensionField(ObservableField ViewModelPhoneExtensionField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration; the return value tells the base
        // class whether a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelPhoneNumberField((ObservableField) object, fieldId);
            case 1 :
                return onChangeViewModelSelectedCountryIndexField((ObservableInt) object, fieldId);
            case 2 :
                return onChangeViewModelPhoneExtensionField((ObservableField) object, fieldId);
            case 3 :
                return onChangeViewModel((PhoneEntryViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes and clears the flags under the lock, so changes that arrive while the views are
        // being updated set fresh bits and schedule another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // viewModel.getPhoneNumberField().get()
        String viewModelPhoneNumberFieldGet = null;
        // viewModel.getSelectedCountryIndexField()
        ObservableInt viewModelSelectedCountryIndexField = null;
        // viewModel.getSelectedCountryIndexField().get()
        int viewModelSelectedCountryIndexFieldGet = 0;
        // viewModel.getPhoneExtensionField().get()
        String viewModelPhoneExtensionFieldGet = null;
        // viewModel
        PhoneEntryViewModel viewModel = mViewModel;
        // viewModel.getCountriesAdapter()
        CountriesSpinnerAdapter viewModelCountriesAdapter = null;
        int viewModelExtensionEnabledViewVISIBLEViewGONE = 0;
        // viewModel.getPhoneNumberField()
        ObservableField<String> viewModelPhoneNumberField = null;
        boolean viewModelExtensionEnabled = false;
        int viewModelSpinnerContainerEnabledViewVISIBLEViewGONE = 0;
        int viewModelCountrySelectorEnabledViewVISIBLEViewGONE = 0;
        // viewModel.getPhoneExtensionField()
        ObservableField<String> viewModelPhoneExtensionField = null;
        boolean viewModelCountrySelectorEnabled = false;
        boolean viewModelSpinnerContainerEnabled = false;

        // 0x1f covers all five source bits; with none of them set there is nothing to read.
        if ((dirtyFlags & 0x1fL) != 0) {

            // Adapter and visibility depend only on the view model reference, so they are
            // recomputed on 0x8 or 0x10. With a null view model the three booleans stay false:
            // every affected view becomes GONE and the spinner gets a null adapter.
            if ((dirtyFlags & 0x18L) != 0) {

                    if (viewModel != null) {
                        viewModelExtensionEnabled = viewModel.isExtensionEnabled();
                        viewModelCountrySelectorEnabled = viewModel.isCountrySelectorEnabled();
                        viewModelCountriesAdapter = viewModel.getCountriesAdapter();
                        viewModelSpinnerContainerEnabled = viewModel.isPhoneNumberEnabled();
                    }

                    if ((dirtyFlags & 0x18L) != 0) {
                        if (viewModelExtensionEnabled) {
                                // These higher bits only record the chosen branch in the local
                                // copy; mDirtyFlags is not touched.
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                        }
                    }
                    if ((dirtyFlags & 0x18L) != 0) {
                        if (viewModelCountrySelectorEnabled) {
                                dirtyFlags |= 0x40L;
                        }
                        else {
                                dirtyFlags |= 0x20L;
                        }
                    }
                    if ((dirtyFlags & 0x18L) != 0) {
                        if (viewModelSpinnerContainerEnabled) {
                                dirtyFlags |= 0x400L;
                        }
                        else {
                                dirtyFlags |= 0x200L;
                        }
                    }

                    viewModelExtensionEnabledViewVISIBLEViewGONE = ((viewModelExtensionEnabled) ? (View.VISIBLE) : (View.GONE));
                    viewModelCountrySelectorEnabledViewVISIBLEViewGONE = ((viewModelCountrySelectorEnabled) ? (View.VISIBLE) : (View.GONE));
                    viewModelSpinnerContainerEnabledViewVISIBLEViewGONE = ((viewModelSpinnerContainerEnabled) ? (View.VISIBLE) : (View.GONE));
            }
            // 0x19 means phone number field, view model or full rebind. The field is re-read and
            // re-registered in slot 0 each time, so a replaced ObservableField gets the listener;
            // a null field leaves the text null.
            if ((dirtyFlags & 0x19L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.getPhoneNumberField()
                        viewModelPhoneNumberField = viewModel.getPhoneNumberField();
                    }
                    updateRegistration(0, viewModelPhoneNumberField);

                    if (viewModelPhoneNumberField != null) {
                        viewModelPhoneNumberFieldGet = viewModelPhoneNumberField.get();
                    }
            }
            // Same for the country index in slot 1. With no field the index stays 0, so the
            // spinner is moved to position 0.
            if ((dirtyFlags & 0x1aL) != 0) {
                    if (viewModel != null) {
                        // read viewModel.getSelectedCountryIndexField()
                        viewModelSelectedCountryIndexField = viewModel.getSelectedCountryIndexField();
                    }
                    updateRegistration(1, viewModelSelectedCountryIndexField);

                    if (viewModelSelectedCountryIndexField != null) {
                        viewModelSelectedCountryIndexFieldGet = viewModelSelectedCountryIndexField.get();
                    }
            }
            // Same for the extension field in slot 2.
            if ((dirtyFlags & 0x1cL) != 0) {
                    if (viewModel != null) {
                        // read viewModel.getPhoneExtensionField()
                        viewModelPhoneExtensionField = viewModel.getPhoneExtensionField();
                    }
                    updateRegistration(2, viewModelPhoneExtensionField);

                    if (viewModelPhoneExtensionField != null) {
                        viewModelPhoneExtensionFieldGet = viewModelPhoneExtensionField.get();
                    }
            }
        }
        // numberInputLayout follows isExtensionEnabled, iconView follows isCountrySelectorEnabled
        // and spinnerContainer follows isPhoneNumberEnabled.
        if ((dirtyFlags & 0x18L) != 0) {
            this.spinner.setAdapter(viewModelCountriesAdapter);
            this.spinnerContainer.setVisibility(viewModelSpinnerContainerEnabledViewVISIBLEViewGONE);
            this.numberInputLayout.setVisibility(viewModelExtensionEnabledViewVISIBLEViewGONE);
            this.iconView.setVisibility(viewModelCountrySelectorEnabledViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            // only move the selection when it actually differs
            if (this.spinner.getSelectedItemPosition() != viewModelSelectedCountryIndexFieldGet) {
                this.spinner.setSelection(viewModelSelectedCountryIndexFieldGet);
            }
        }
        // Only on a full rebind: the listeners read mViewModel when they fire, so they need no
        // rebinding when the view model changes.
        if ((dirtyFlags & 0x10L) != 0) {
            if (spinnerSelectionListener == null) {
                this.spinner.setOnItemSelectedListener(null);
            } else {
                this.spinner.setOnItemSelectedListener(new AdapterViewBindingAdapter.OnItemSelectedComponentListener(null, null, spinnerSelectionListener));
            }
            // numberInput gets source id 2 (onPhoneNumberEdited) and extensionInput gets source id
            // 1 (onAfterTextChanged), each with its inverse listener for the write-back.
            TextViewBindingAdapter.setTextWatcher(this.numberInput, null, null, mCallback3, firstTextListener);
            TextViewBindingAdapter.setTextWatcher(this.extensionInput, null, null, mCallback2, secondTextListener);
            // Clicks on iconView end in _internalCallbackOnClick.
            this.iconView.setOnClickListener(mCallback1);
        }
        // numberInput shows phoneExtensionField, and extensionInput below shows phoneNumberField,
        // matching the inverse listeners. TextViewBindingAdapter.setText skips unchanged text, so
        // the watcher's write-back does not echo back into the view.
        if ((dirtyFlags & 0x1cL) != 0) {
            TextViewBindingAdapter.setText(this.numberInput, viewModelPhoneExtensionFieldGet);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.extensionInput, viewModelPhoneNumberFieldGet);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces rather than ORs the flags: 0x10 alone selects every block, so the other
            // bits would add nothing.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    // callback impls
    public final void _internalCallbackAfterTextChanged(int sourceId, Editable callbackArg_0) {
        // viewModel
        PhoneEntryViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        // The ids match the AfterTextChanged callbacks made in the constructor; any other id does
        // nothing.
        switch(sourceId) {
            case 2: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onPhoneNumberEdited(callbackArg_0);
                }
                break;
            }
            case 1: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onAfterTextChanged(callbackArg_0);
                }
                break;
            }
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // viewModel
        PhoneEntryViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        // The click source id is not consulted, so every click routed here asks the view model for
        // contacts permission.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.requestContactsPermission();
        }
    }
}
