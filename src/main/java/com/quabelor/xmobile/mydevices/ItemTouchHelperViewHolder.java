/*
 * Drag hooks for rows; SimpleItemTouchHelperCallback.clearView calls onDragEnd when dragging
 * finishes.
 */
package com.quabelor.xmobile.mydevices;

public interface ItemTouchHelperViewHolder
{
    void onDragStart();
    void onDragEnd();
}
