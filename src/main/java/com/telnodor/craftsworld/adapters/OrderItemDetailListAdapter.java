/*
 * Binds each OrderItemModel of an order to a row with its name, price and an image loaded by
 * Glide. A progress bar in each row stays visible until the image load finishes, whether it
 * succeeds or fails. The list is held by reference, so rows change only when the caller changes
 * that list and notifies the adapter.
 */
package com.telnodor.craftsworld.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.models.OrderItemModel;

import java.util.List;

public class OrderItemDetailListAdapter extends CustomRecyclerViewAdapter {

    private Activity activity;
    private List<OrderItemModel> orderItems;
    private SharedPreferences preferences;
    private int message;
    private String toastMessage;

    public OrderItemDetailListAdapter(Activity activity, List<OrderItemModel> orderItems) {
        this.activity = activity;
        this.orderItems = orderItems;
        preferences = activity.getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.order_item_inflater, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, int position) {
        final Holder myHolder = (Holder) holder;
        final OrderItemModel orderItem = orderItems.get(position);
        myHolder.tvOrderItemName.setText(orderItem.getName());
        myHolder.tvOrderItemPrice.setText(orderItem.getPrice());
        // onException returns true so the image_not_available placeholder set here stays.
        // onResourceReady returns false so Glide still sets the loaded drawable into the view.
        Glide.with(activity).load(orderItem.getImageUrl()).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // The progress bar is hidden on both outcomes so it never stays over a failed
                // image.
                myHolder.imageProgressbar.setVisibility(View.GONE);
                myHolder.ivOrderItemImage.setImageResource(R.drawable.image_not_available);
                return true;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                myHolder.imageProgressbar.setVisibility(View.GONE);
                return false;
            }
        }).into(myHolder.ivOrderItemImage);
    }

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor, which is stored without copying.
        return orderItems.size();
    }

    /**
     * Looks up the row's views once per inflated row so that binds reuse the references.
     */
    private class Holder extends CustomRecycleViewHolder {

        private ImageView ivOrderItemImage;
        private TextView tvOrderItemName;
        private TextView tvOrderItemPrice;
        private ProgressBar imageProgressbar;

        private Holder(View itemView) {
            super(itemView);
            ivOrderItemImage = (ImageView) itemView.findViewById(R.id.ivOrderItemImage);
            tvOrderItemName = (TextView) itemView.findViewById(R.id.tvOrderItemName);
            tvOrderItemPrice = (TextView) itemView.findViewById(R.id.tvOrderItemPrice);
            imageProgressbar = (ProgressBar) itemView.findViewById(R.id.imageProgressbar);
        }
    }
}
