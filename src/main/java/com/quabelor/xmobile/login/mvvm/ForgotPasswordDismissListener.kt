package com.quabelor.xmobile.login.mvvm

import android.view.View
import com.google.android.material.textfield.TextInputLayout
import com.quabelor.xmobile.R

/**
 * Action of the "check your email" snackbar shown on the login screen after a password reset. The
 * snackbar closes itself when its action is pressed; this then moves the focus to the password
 * field, ready for the new password.
 */
class ForgotPasswordDismissListener(private val fragment: ShowQuabeLorLoginFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.view?.findViewById<TextInputLayout>(R.id.pref_xm_password_til)?.editText?.requestFocus()
    }
}
