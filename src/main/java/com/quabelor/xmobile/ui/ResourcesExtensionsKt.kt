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

/**
 * Same as getAttributeColor, under the name some Java callers use.
 */
fun Resources.Theme.getColorFromAttr(@AttrRes attr: Int): Int = getAttributeColor(attr)

/**
 * Same as getTypedFloat, under the names some Java callers use: a dimension resource holding a
 * plain float (an alpha value, for example).
 */
fun Resources.getFloatDimen(@DimenRes resId: Int): Float = getTypedFloat(resId)

fun Resources.getFloatValue(@DimenRes resId: Int): Float = getTypedFloat(resId)
