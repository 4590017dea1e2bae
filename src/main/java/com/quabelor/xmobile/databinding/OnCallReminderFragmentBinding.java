/*
 * Declares the on-call reminder settings binding. Its constructor receives 30 views of the layout
 * in a fixed order, but only contentLayout is kept and exposed. The subclass supplies the slot
 * mapping and the dirty tracking.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public abstract class OnCallReminderFragmentBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout contentLayout;

  /**
   * The subclass casts entries of its bindings array in exactly this parameter order, so
   * reordering parameters means reordering those casts too.
   */
  protected OnCallReminderFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ScrollView alertDetails, RadioButton all, MaterialButton buttonCancel,
      MaterialButton buttonSave, Button buttonTime, View dimmerView, ImageView dropdownSms,
      View dummyView, TextView emailDeviceNoDeviceRow, LinearLayout emailDeviceSelectorRow,
      LinearLayout emailDevicesListContainer, ImageView imageEmail, ImageView imageEmailDropdown,
      ImageView imagePush, ImageView imageSms, TextView labelEmail, TextView labelPush,
      TextView labelSms, Switch onCallReminderSwitch, TextView onCallReminderSwitchLabel,
      MaterialCardView onCallReminderSwitchLayout, RadioButton primary, RadioButton primarySecondary,
      ImageView pushDeviceInfo, RelativeLayout saveCancelButtonsLayout, RadioGroup shiftRotation,
      LinearLayout contentLayout, LinearLayout smsDevicesListContainer, View smsUpgradeLayout,
      Switch switchPush) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentLayout = contentLayout;
  }
}
