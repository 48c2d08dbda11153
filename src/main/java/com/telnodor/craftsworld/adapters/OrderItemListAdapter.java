/*
 * Binds each OrderDetailModel to an order summary row showing its id, its date, and its
 * transaction id and amount formatted through HTML string resources. The status label's text and
 * color come from matching the order status against the Paytm status constants. Each row's click
 * listener is attached once, when its holder is created, and forwards taps to the base adapter.
 */
package com.telnodor.craftsworld.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.constants.PaytmConstants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.models.OrderDetailModel;

import java.util.List;

public class OrderItemListAdapter extends CustomRecyclerViewAdapter {

    private Activity activity;
    private List<OrderDetailModel> orders;
    private SharedPreferences preferences;
    private int message;
    private String toastMessage;

    public OrderItemListAdapter(Activity activity, List<OrderDetailModel> orders) {
        this.activity = activity;
        this.orders = orders;
        preferences = activity.getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.order_inflater, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, int position) {
        Holder myHolder = (Holder) holder;
        OrderDetailModel order = orders.get(position);
        myHolder.tvOrderInflaterOrderId.setText(order.getOrderID());
        myHolder.tvOrderInflaterOrderDate.setText(order.getDate());
        // The id and amount fill the format arguments of the string resources, and Html.fromHtml
        // turns any markup in those resources into styled text.
        myHolder.tvOrderInflaterTransactionId.setText(Html.fromHtml(activity.getString(R.string.transaction_id, order.getTransactionID())));
        myHolder.tvOrderInflaterTransactionAmount.setText(Html.fromHtml(activity.getString(R.string.transaction_amount, order.getTotalAmount())));
        // Matching ignores case, so "success" and "SUCCESS" give the same label. Any status that
        // matches none of the three constants, including an empty one, shows OPEN in indigo, and a
        // null status throws before any branch runs.
        if (order.getOrderStatus().equalsIgnoreCase(PaytmConstants.STATUS_SUCCESS)) {
            myHolder.tvOrderInflaterOrderStatus.setText("SUCCESS");
            // Colors come from resources, so each label's color is set on every bind and a
            // recycled row never keeps the color of the order it showed before.
            myHolder.tvOrderInflaterOrderStatus.setTextColor(activity.getResources().getColor(R.color.color_green));
        } else if (order.getOrderStatus().equalsIgnoreCase(PaytmConstants.STATUS_FAILED)) {
            myHolder.tvOrderInflaterOrderStatus.setText("FAILED");
            myHolder.tvOrderInflaterOrderStatus.setTextColor(activity.getResources().getColor(R.color.color_red));
        } else if (order.getOrderStatus().equalsIgnoreCase(PaytmConstants.STATUS_PENDING)) {
            myHolder.tvOrderInflaterOrderStatus.setText("PENDING");
            myHolder.tvOrderInflaterOrderStatus.setTextColor(activity.getResources().getColor(R.color.color_amber));
        } else {
            myHolder.tvOrderInflaterOrderStatus.setText("OPEN");
            myHolder.tvOrderInflaterOrderStatus.setTextColor(activity.getResources().getColor(R.color.color_indigo));
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    private class Holder extends CustomRecycleViewHolder {

        private TextView tvOrderInflaterOrderId;
        private TextView tvOrderInflaterTransactionId;
        private TextView tvOrderInflaterTransactionAmount;
        private TextView tvOrderInflaterOrderStatus;
        private TextView tvOrderInflaterOrderDate;

        private Holder(View itemView) {
            super(itemView);
            tvOrderInflaterOrderId = (TextView) itemView.findViewById(R.id.tvOrderInflaterOrderId);
            tvOrderInflaterTransactionId = (TextView) itemView.findViewById(R.id.tvOrderInflaterTransactionId);
            tvOrderInflaterTransactionAmount = (TextView) itemView.findViewById(R.id.tvOrderInflaterTransactionAmount);
            tvOrderInflaterOrderStatus = (TextView) itemView.findViewById(R.id.tvOrderInflaterOrderStatus);
            tvOrderInflaterOrderDate = (TextView) itemView.findViewById(R.id.tvOrderInflaterOrderDate);
            // A row tap goes to the listener OrderActivity sets.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the holder itself, so the handler in the base adapter can find out
                    // which row was tapped. Because the listener is set when the holder is built
                    // and not on each bind, it stays in place when the row is recycled.
                    onItemHolderClick(Holder.this);
                }
            });
        }
    }
}
