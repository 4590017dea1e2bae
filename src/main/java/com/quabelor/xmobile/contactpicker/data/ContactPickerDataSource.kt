/*
 * Contract for finding recipients by search text and types, and for loading one user's devices, as
 * Rx streams.
 */
package com.quabelor.xmobile.contactpicker.data

import com.quabelor.xmobile.model.devices.xmdevices.XMDevice

import io.reactivex.Observable

interface ContactPickerDataSource {
    fun searchRecipients2(
        search: String?,
        recipientTypes: List<String>
    ): Observable<ContactPickerSearchResult>


    fun getUserDevices(userId: String): Observable<List<XMDevice>>
}
