package com.quabelor.xmobile.model.devices

/**
 * Both ids are nullable, so implementers and callers must handle a device with no registration id
 * or account id.
 */
interface PushDevice {

    /**
     * Get the push registration id for the device
     *
     * @return a String representing the push registration
     */
    /**
     * Set the registration id of the device
     *
     * @param registrationId String representing the registration id of the device
     */
    var registrationId: String?

    /**
     * Get the account id of the device
     *
     * @return the String representing the account id of the device
     */
    /**
     * Set the account id of the device
     *
     * @param accountId The String representing the account id of the device
     */
    var accountId: String?
}
