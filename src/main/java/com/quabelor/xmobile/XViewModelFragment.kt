package com.quabelor.xmobile

import androidx.fragment.app.FragmentActivity
import com.quabelor.xmobile.ui.DaggerInjectableFragment

/**
 * Base of the fragments that take androidx view models from the injected viewModelFactory.
 */
abstract class XViewModelFragment : DaggerInjectableFragment() {

    /**
     * The activity this fragment is attached to, or null while detached.
     */
    fun hostActivity(): FragmentActivity? = activity
}
