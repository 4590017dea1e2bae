/*
 * Base holder that a subclass fills with one item of type M through bind.
 */
package com.quabelor.xmobile.ui.recyclerview

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Base class for all RecyclerView.ViewHolders
 */
abstract class ViewHolder<M>(view: View) : RecyclerView.ViewHolder(view) {

	abstract fun bind(item: M)

}
