package com.quabelor.xmobile

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/**
 * Log tag of the object it is read on: its class's simple name.
 */
val Any.LOG_TAG: String
    get() = javaClass.simpleName

/**
 * Hides the soft keyboard shown for this fragment's window. Does nothing when the fragment has no
 * view and its activity has no focused view.
 */
fun Fragment.hideKeyboard() {
    val focusedView = view ?: activity?.currentFocus ?: return
    val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
}
