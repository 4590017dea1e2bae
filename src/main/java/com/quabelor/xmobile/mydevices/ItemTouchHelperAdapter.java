package com.quabelor.xmobile.mydevices;

/**
 * Marker type for the adapter given to SimpleItemTouchHelperCallback. It declares no methods.
 */
public interface ItemTouchHelperAdapter
{
}
