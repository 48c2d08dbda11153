package com.telnodor.craftsworld.adapters;

import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;

/**
 * Base adapter of the app's lists. It also keeps an optional row click listener, with the
 * AdapterView signature, for adapters whose rows report taps.
 */
public abstract class CustomRecyclerViewAdapter extends RecyclerView.Adapter<CustomRecycleViewHolder> {

    private AdapterView.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * A row calls this when tapped, so setOnItemClickListener must have been called first. The
     * listener gets no parent, the row's view and its current adapter position.
     */
    protected void onItemHolderClick(CustomRecycleViewHolder holder) {
        onItemClickListener.onItemClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
    }
}
