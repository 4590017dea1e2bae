package com.quabelor.xmobile.mydevices;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts dragging a row when its handle is touched.
 */
public interface OnStartDragListener
{
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
