package com.telnodor.craftsworld.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base holder of the app's lists. Each adapter extends it with the views of its row.
 */
public abstract class CustomRecycleViewHolder extends RecyclerView.ViewHolder {

    public CustomRecycleViewHolder(View itemView) {
        super(itemView);
    }
}
