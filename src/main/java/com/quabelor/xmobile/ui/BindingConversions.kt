/*
 * Maps a boolean to a view visibility, turning false into GONE.
 */
package com.quabelor.xmobile.ui

import android.view.View
import kotlin.jvm.JvmStatic

object BindingConversions {

  @JvmStatic
  fun convertBooleanToVisibility(visible: Boolean) =
    if (visible) View.VISIBLE else View.GONE
}
