/*
 * Holds the recipients returned by one recipient search.
 */
package com.quabelor.xmobile.contactpicker.data

import com.quabelor.xmobile.model.xm.XMRecipient

data class ContactPickerSearchResult(
    val results:List<XMRecipient>
)
