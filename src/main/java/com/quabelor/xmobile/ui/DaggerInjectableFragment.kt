/*
 * Base fragment that takes its view-model factory, application and shared-preferences manager from
 * the application's component when it attaches, and passes view destruction on to a subclass hook.
 */
package com.quabelor.xmobile.ui

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.application.DaggerXMApplicationComponent
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import javax.inject.Inject

abstract class DaggerInjectableFragment : Fragment() {

  @Inject
  lateinit var viewModelFactory: ViewModelProvider.Factory

  @Inject
  lateinit var application: QuabeLorApplication

  @Inject
  lateinit var xSharedPreferencesManager: XSharedPreferencesManager

  /**
   * The name the application component injects the application under.
   */
  var xApplication: QuabeLorApplication
    get() = application
    set(value) {
      // Writes straight through to the injected field, so both names always hold the same
      // instance.
      application = value
    }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Injection runs here, so reading any lateinit field before the fragment attaches throws.
    val application = requireActivity().application as QuabeLorApplication
    val applicationComponent =
      (application.applicationComponent as DaggerXMApplicationComponent)
    applicationComponent.injectDaggerInjectableFragment(this)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    onViewDestroyed()
  }

  // Hook for subclasses, called after the fragment's view has been destroyed.
  open fun onViewDestroyed() = Unit
}
