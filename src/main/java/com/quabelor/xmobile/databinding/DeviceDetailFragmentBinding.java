/*
 * Base binding for the device detail screen. Its constructor receives every looked-up view of the
 * layout and keeps the root layout and the included phone-entry binding as public fields. The
 * phone-entry view model is held here and is assigned through setViewModel in implementations.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.quabelor.xmobile.component.phone.PhoneEntryViewModel;
import com.quabelor.xmobile.widget.RowLayout;

public abstract class DeviceDetailFragmentBinding extends ViewDataBinding {

  public final LinearLayout rootLayout;

  public final PhoneEntryBinding phoneEntryBinding;

  /**
   * Assigned only through the abstract setViewModel, which each implementation provides.
   */
  protected PhoneEntryViewModel viewModel;

  protected DeviceDetailFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwitchMaterial mobileProviderMatchButton, ImageView otherEmailIconView,
      MaterialButton replatformHelpButton, MaterialButton alterCarrierButton,
      SwitchMaterial deviceEmailTestSwitch, ImageView deviceEmailEditIcon,
      EditText deviceEmailField,
      LinearLayout deviceSmsContainer, LinearLayout rootLayout,
      TextView deviceDetailSms,
      View dummy, ImageView deviceDetailCall, ImageView detailEditIcon,
      TextView deviceDetailName, TextView otherEmailTextView,
      TextView otherEmailCheckedView, TextView deviceEmailTestNotice,
      ImageView mobileProviderMatchCheckedIcon, ImageView smsEditIcon,
      ImageView otherEmailTestButton, ImageView smsTestIconView,
      ImageView testOtherEmailButton, ImageView deviceEmailTestIcon,
      TextView deviceEmailTitle, LinearLayout smsNotificationsContainer,
      PhoneEntryBinding phoneEntry,
      TextInputLayout otherEmailEditWrapper,
      LinearLayout testOtherEmailOnlyPortion,
      AutoCompleteTextView otherEmailEditView, ScrollView deviceEntryScrollView,
      RowLayout deviceProviderRow, Spinner countrySpinner,
      LinearLayout rootContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.phoneEntryBinding = phoneEntry;
    // Marks the phone-entry binding as contained in this one, so its rebind requests are routed
    // through this binding and run in the same pass. The call reads the field, so it has to follow
    // the assignment above.
    setContainedBinding(this.phoneEntryBinding);
  }

  /**
   * Abstract; each implementing binding decides how the view model reaches its views.
   */
  public abstract void setViewModel(PhoneEntryViewModel viewModel);
}
