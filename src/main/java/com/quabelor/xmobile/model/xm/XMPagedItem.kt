/*
 * Marks types that can be parcelled as items inside an XMPage.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcelable

interface XMPagedItem : Parcelable
