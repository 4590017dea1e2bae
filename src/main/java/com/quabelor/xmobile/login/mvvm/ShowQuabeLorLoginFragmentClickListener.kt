/*
 * A View.OnClickListener constructed with the QuabeLor login fragment.
 */
package com.quabelor.xmobile.login.mvvm

import android.view.View

internal class ShowQuabeLorLoginFragmentClickListener(fragment: ShowQuabeLorLoginFragment) : View.OnClickListener {
    override fun onClick(v: View) {

    }
}
