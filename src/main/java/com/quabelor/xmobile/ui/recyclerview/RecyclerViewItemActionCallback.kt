package com.quabelor.xmobile.ui.recyclerview

import android.view.View

/**
 * This is passed to the adapters. When it is null, no click handling is wired to rows.
 */
interface RecyclerViewItemActionCallback {
	/**
	 * The item at the specified index was clicked on.
	 * @param v  The view of the item that was clicked on
	 * @param index  The index of the item that was clicked on
	 */
	fun onItemClick(v: View, index: Int)
}
