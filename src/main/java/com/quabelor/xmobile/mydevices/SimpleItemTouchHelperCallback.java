package com.quabelor.xmobile.mydevices;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag callback for the timeline. The wrapped adapter must be an EditDevicesListAdapter, since it
 * is cast to one to move items.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback
{
    private final ItemTouchHelperAdapter adapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public boolean g(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target)
    {
        ((EditDevicesListAdapter) adapter).moveItem(source.g(), target.g());
        return true;
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        super.a(recyclerView, viewHolder);

        // Restores full opacity and lets the holder leave its drag state.
        viewHolder.itemView.setAlpha(1.0f);

        if (viewHolder instanceof ItemTouchHelperViewHolder)
        {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;

            itemViewHolder.onDragEnd();
        }
    }
}
