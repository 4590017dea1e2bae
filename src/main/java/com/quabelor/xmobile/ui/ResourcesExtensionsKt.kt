@file:JvmName("ResourcesExtensionsKt")

package com.quabelor.xmobile.ui

import android.content.res.Resources
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.DimenRes

/**
 * Shared by both functions; every call overwrites its fields before reading them back.
 */
private val typedValue = TypedValue()

fun Resources.Theme.getAttributeColor(@AttrRes attr: Int): Int {
  // Resolves references, so an attribute that points to a color resource yields the final color.
  this.resolveAttribute(attr, typedValue, true)
  return typedValue.data
}

fun Resources.getTypedFloat(@DimenRes resId: Int): Float {
  this.getValue(resId, typedValue, true)
  return typedValue.float
}
