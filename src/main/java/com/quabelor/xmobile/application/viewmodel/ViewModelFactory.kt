/*
 * Builds ViewModel instances for the lifecycle library by looking up an injected provider for the
 * requested class and asking it for an instance.
 */
package com.quabelor.xmobile.application.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

class ViewModelFactory(private val viewModels: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<out ViewModel>>) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        // The key must be exactly the requested class, because a subclass or supertype does not
        // match, so an unregistered class throws here before any instance is made.
        val model = viewModels[modelClass] ?: throw IllegalArgumentException("Can't find provider for ViewModel class ${modelClass.simpleName}")
        return model.get() as T
    }
}
