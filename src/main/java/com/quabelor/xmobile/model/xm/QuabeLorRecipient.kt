package com.quabelor.xmobile.model.xm

import android.os.Parcelable

/**
 * Defines a basic recipient as defined in quabeLor; a [Parcelable]
 * marker type for recipient models.
 */
interface QuabeLorRecipient : Parcelable
