package com.quabelor.xmobile.ui

import android.view.View
import kotlin.jvm.JvmStatic

object BindingConversions {

  @JvmStatic
  fun toVisibility(visible: Boolean) =
    if (visible) View.VISIBLE else View.GONE
}
