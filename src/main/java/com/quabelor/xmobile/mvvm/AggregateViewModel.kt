package com.quabelor.xmobile.mvvm

import android.content.Intent

import com.google.common.collect.Lists

import cz.kinst.jakub.viewmodelbinding.ViewInterface

/**
 * Forwards each overridden callback to every sub view model in the order they were added. Most
 * overrides call super before the sub view models, but onActivityResult and onViewAttached never call super.
 */
open class AggregateViewModel : ViewModel() {
    private val subViewModels = mutableListOf<SubViewModel>()

    override fun bindView(vi: ViewInterface<*, out cz.kinst.jakub.viewmodelbinding.ViewModel>?) {
        super.bindView(vi)
        for (subViewModel in subViewModels) {
            subViewModel.bindView(vi)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        for (subViewModel in subViewModels) {
            subViewModel.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onPause() {
        super.onPause()
        for (subViewModel in subViewModels) {
            subViewModel.onPause()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        for (subViewModel in subViewModels) {
            subViewModel.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        for (subViewModel in subViewModels) {
            subViewModel.onResume()
        }
    }

    override fun onViewAttached(isFirstCreate: Boolean) {
        for (subViewModel in subViewModels) {
            // On first creation each sub view model gets bindView(view) before its own
            // onViewAttached, so bindView has always run on it before onViewAttached.
            if (isFirstCreate) {
                // Bind this view model to the view so it can be interacted with
                subViewModel.bindView(view)
            }
            subViewModel.onViewAttached(isFirstCreate)
        }
    }

    override fun onViewDetached(isConfigQChange: Boolean) {
        super.onViewDetached(isConfigQChange)
        for (subViewModel in subViewModels) {
            subViewModel.onViewDetached(isConfigQChange)
        }
    }

    override fun onStart() {
        super.onStart()
        for (subViewModel in subViewModels) {
            subViewModel.onStart()
        }
    }

    override fun onStop() {
        super.onStop()
        for (subViewModel in subViewModels) {
            subViewModel.onStop()
        }
    }

    fun addSubViewModels(vararg viewModels: SubViewModel) {
        // Duplicates are kept, so a view model added twice receives every callback twice.
        subViewModels.addAll(Lists.newArrayList(*viewModels))
    }

    fun removeSubViewModels(vararg viewModels: SubViewModel) {
        // Drops every occurrence of each argument; view models that were never added are ignored.
        subViewModels.removeAll(Lists.newArrayList(*viewModels))
    }
}
