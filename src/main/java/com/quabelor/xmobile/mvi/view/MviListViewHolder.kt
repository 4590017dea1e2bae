/*
 * Adapts a data-binding object to the list ViewHolder by passing on its root view.
 */
package com.quabelor.xmobile.mvi.view

import androidx.databinding.ViewDataBinding
import com.quabelor.xmobile.ui.recyclerview.ViewHolder

abstract class MviListViewHolder<M, out B : ViewDataBinding> (
        binding: B
) : ViewHolder<M>(binding.root)
