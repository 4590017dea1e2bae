/*
 * Connects ItemTouchHelper to the editor list: rows drag only vertically, each hop is passed to
 * the adapter's moveItem, and swiping is off.
 */
package com.quabelor.xmobile.mydevices;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback
{
    private final ItemTouchHelperAdapter adapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter)
    {
        this.adapter = adapter;
    }

    /**
     * Rows move up and down only; swiping is off.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target)
    {
        ((EditDevicesListAdapter) adapter).moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        // The adapter's result is ignored; returning true tells ItemTouchHelper every hop was
        // accepted, so it keeps tracking the drag.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        super.clearView(recyclerView, viewHolder);

        // Runs when the drag or its settle animation ends: it restores full opacity and lets
        // holders that implement the drag hooks undo their drag look.
        viewHolder.itemView.setAlpha(1.0f);

        if (viewHolder instanceof ItemTouchHelperViewHolder)
        {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;

            itemViewHolder.onDragEnd();
        }
    }
}
