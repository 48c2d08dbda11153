package com.telnodor.craftsworld.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.models.ItemDataModel;

import java.util.List;

/**
 * <h1>Seller Report Item List Adapter</h1>
 * <p>
 * This adapter is created for the recycler view to get every item of an order report.
 * We can get items name, image, price and total downloads from the adapter
 * </p>
 */
@SuppressWarnings({"unchecked", "MismatchedReadAndWriteOfArray"})
public class SellerReportItemListAdapter extends CustomRecyclerViewAdapter {

    // The activity supplies the inflater, the Glide lifecycle and string resources, and is held
    // for the adapter's lifetime.
    private Activity activity;
    private List<ItemDataModel> items;

    private class Holder extends CustomRecycleViewHolder {

        private ImageView ivSellerReportItemImage;
        private TextView tvSellerReportItemName, tvSellerReportTotalDownloads, tvSellerReportItemPrice;

        private Holder(View itemView) {
            super(itemView);
            this.ivSellerReportItemImage = (ImageView) itemView.findViewById(R.id.ivSellerReportItemImage);
            this.tvSellerReportItemName = (TextView) itemView.findViewById(R.id.tvSellerReportItemName);
            this.tvSellerReportTotalDownloads = (TextView) itemView.findViewById(R.id.tvSellerReportTotalDownloads);
            this.tvSellerReportItemPrice = (TextView) itemView.findViewById(R.id.tvSellerReportItemPrice);
        }
    }

    /**
     * <h1>Default constructor</h1>
     * <p>
     * This constructor initialize {@link Activity} and {@link ItemDataModel} list.
     * </p>
     *
     * @param activity The activity for this adapter.
     * @param items The List of {@link ItemDataModel} to be displayed.
     */
    public SellerReportItemListAdapter(Activity activity, List<ItemDataModel> items) {
        this.activity = activity;
        // The caller's list is kept by reference, not copied, so changes to it appear once the
        // adapter is notified.
        this.items = items;
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.seller_report_item_inflater, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final CustomRecycleViewHolder holder, int position) {

        Holder myHolder = (Holder) holder;
        ItemDataModel item = items.get(position);

        // Only the first image URL is shown. An item with an empty URL list throws
        // IndexOutOfBoundsException here.
        Glide.with(activity).load(item.getImageUrls().get(0)).into(myHolder.ivSellerReportItemImage);
        myHolder.tvSellerReportItemName.setText(item.getName());
        myHolder.tvSellerReportItemPrice.setText("Rs. " + item.getPrice());

        // The count is first formatted into the string resource, and the result is parsed as HTML
        // so markup in the resource renders as styling.
        myHolder.tvSellerReportTotalDownloads.setText(Html.fromHtml(activity.getString(R.string.item_total_downloads,
                "" + item.getDownload())));
    }

    @Override
    public int getItemCount() {
        // A null list passed to the constructor throws here on the first layout pass.
        return items.size();
    }
}
