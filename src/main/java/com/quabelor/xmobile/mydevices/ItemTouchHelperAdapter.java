package com.quabelor.xmobile.mydevices;

/**
 * The adapter given to SimpleItemTouchHelperCallback, which moves its items while dragging.
 */
public interface ItemTouchHelperAdapter
{
    boolean moveItem(int fromPosition, int toPosition);
}
