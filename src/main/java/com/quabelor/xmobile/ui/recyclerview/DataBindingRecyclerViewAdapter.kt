/*
 * Adapter base that inflates each row through data binding and hands the row's item to an
 * MviListViewHolder. The view type from getViewType is passed straight to DataBindingUtil.inflate
 * as the layout resource. Subclasses turn the resulting binding into a holder, and binding applies
 * the parent's click listener before calling bind.
 */
package com.quabelor.xmobile.ui.recyclerview

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.mvi.view.MviListViewHolder

/**
 * Simplifies declaring new RecyclerView.Adapter classes that work with
 * data-binding [MviListViewHolder] classes.
 */

abstract class DataBindingRecyclerViewAdapter<M, VH : MviListViewHolder<M, B>, B : ViewDataBinding>(
	actionCallback: RecyclerViewItemActionCallback?
) : BaseRecyclerViewAdapter<M>(actionCallback) {

	//region Overridden RecyclerView.Adapter methods
	override fun getItemCount(): Int {
		return items.size
	}

    override fun getItemViewType(position: Int): Int {
        return getViewType(position)
    }

	/**
	 * Must return a layout resource id, since onCreateViewHolder inflates viewType as the layout.
	 */
	abstract fun getViewType(position: Int): Int

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding: B =
            DataBindingUtil.inflate(LayoutInflater.from(parent.context), viewType, parent, false)
		val viewHolder = createViewHolder(binding)
		return viewHolder
	}

    /**
     * Creates a [MviListViewHolder] for the given data binding.
     * Example:
     * ```class FooViewHolder(dataBinding: ViewFooBinding) : MviListViewHolder<Foo, ViewFooBinding>(dataBinding) { ...
     * override fun createViewHolder(binding: ViewFooBinding) = FooViewHolder(binding)```
     */
    abstract fun createViewHolder(binding: B): VH

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// Runs first so the click listener is set before the item is bound.
		super.onBindViewHolder(holder, position)
		// Any holder that is not an MviListViewHolder is logged and then fails with
		// IllegalStateException.
		if (holder is MviListViewHolder<*, *>) {
			(holder as MviListViewHolder<M, B>).bind(items.get(position))
		} else {
            val message = "Unknown ViewHolder encountered: $holder"
			XLog.logError("UniformRecyclerViewAdapter", message)
			throw IllegalStateException(message)
		}
	}
	//endregion
}
