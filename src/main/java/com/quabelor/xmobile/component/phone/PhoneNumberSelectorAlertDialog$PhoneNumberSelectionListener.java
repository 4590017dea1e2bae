/*
 * Callback that receives the DevicePhoneNumber the user picked in the selector dialog.
 */
package com.quabelor.xmobile.component.phone;

import com.quabelor.xmobile.model.DevicePhoneNumber;

public interface PhoneNumberSelectorAlertDialog$PhoneNumberSelectionListener {
    public void onPhoneNumberSelected(DevicePhoneNumber devicePhoneNumber);
}
