package com.quabelor.xmobile.mydevices;

/**
 * Marker type for the drag-start listener. It declares no methods.
 */
public interface OnStartDragListener
{
}
