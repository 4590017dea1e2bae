package com.quabelor.xmobile.mvvm

import android.content.Intent

import com.google.common.collect.Lists

import cz.kinst.jakub.viewmodelbinding.ViewInterface

/**
 * Forwards each overridden callback to every sub view model in the order they were added. Most
 * overrides call super before the sub view models, but l and p never call super.
 */
open class AggregateViewModel : ViewModel() {
    private val subViewModels = mutableListOf<SubViewModel>()

    override fun c(vi: ViewInterface<*, out cz.kinst.jakub.viewmodelbinding.ViewModel>?) {
        super.c(vi)
        for (subViewModel in subViewModels) {
            subViewModel.c(vi)
        }
    }

    override fun l(requestCode: Int, resultCode: Int, data: Intent) {
        for (subViewModel in subViewModels) {
            subViewModel.l(requestCode, resultCode, data)
        }
    }

    override fun m() {
        super.m()
        for (subViewModel in subViewModels) {
            subViewModel.m()
        }
    }

    override fun n(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.n(requestCode, permissions, grantResults)
        for (subViewModel in subViewModels) {
            subViewModel.n(requestCode, permissions, grantResults)
        }
    }

    override fun o() {
        super.o()
        for (subViewModel in subViewModels) {
            subViewModel.o()
        }
    }

    override fun p(isFirstCreate: Boolean) {
        for (subViewModel in subViewModels) {
            // On first creation each sub view model gets c(g()) before its own p, so c has always
            // run on it before p.
            if (isFirstCreate) {
                // Bind this view model to the view so it can be interacted with
                subViewModel.c(g())
            }
            subViewModel.p(isFirstCreate)
        }
    }

    override fun q(isConfigQChange: Boolean) {
        super.q(isConfigQChange)
        for (subViewModel in subViewModels) {
            subViewModel.q(isConfigQChange)
        }
    }

    override fun r() {
        super.r()
        for (subViewModel in subViewModels) {
            subViewModel.r()
        }
    }

    override fun s() {
        super.s()
        for (subViewModel in subViewModels) {
            subViewModel.s()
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
