/*
 * Shows categories as coloured tiles in a RecyclerView. The constructor loads two parallel colour
 * arrays from resources. Each bind takes the index from the category's getColor(position) and uses
 * it for both the tile background and the name's text shadow, so both arrays need an entry at
 * every index getColor can return.
 */
package com.telnodor.craftsworld.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.models.FilterDataModel;

import java.util.List;
import java.util.Random;

/**
 * Adapter will be used for categories list.
 */
public class CategoryListAdapter extends CustomRecyclerViewAdapter {

    private Activity activity;
    private List<FilterDataModel> categories;

    /**
     * Parallel arrays in which the same index selects a background and its matching shadow colour.
     */
    private int[] categoryBgColor, categoryShadowColor;

    public CategoryListAdapter(Activity activity, List<FilterDataModel> categories){
        this.activity = activity;
        this.categories = categories;
        categoryBgColor = activity.getResources().getIntArray(R.array.category_bg_colors);
        categoryShadowColor = activity.getResources().getIntArray(R.array.category_shadow_colors);
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.category_item_inflater, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, int position) {

        Holder myHolder = (Holder) holder;
        FilterDataModel category = categories.get(position);

        myHolder.tvCategoryInflaterName.setText(category.getName());
        // Both lookups use the same index, so background and shadow stay paired, and an index past
        // either array's end throws.
        myHolder.llCategoryInflaterParent.setBackgroundColor(categoryBgColor[category.getColor(position)]);
        // Shadow radius 10 with zero x and y offset gives a glow centred on the text.
        myHolder.tvCategoryInflaterName.setShadowLayer(10, 0, 0, categoryShadowColor[category.getColor(position)]);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Class to hold views for each item.
     */
    private class Holder extends CustomRecycleViewHolder {

        private TextView tvCategoryInflaterName;
        private LinearLayout llCategoryInflaterParent;

        /**
         * Row views are found once per holder and reused on every bind.
         */
        private Holder(View itemView) {
            super(itemView);
            tvCategoryInflaterName = (TextView) itemView.findViewById(R.id.tvCategoryInflaterName);
            llCategoryInflaterParent = (LinearLayout) itemView.findViewById(R.id.llCategoryInflaterParent);
        }
    }

    /**
     * Method used to get random number for category bg color
     * @return
     *         random index into the category bg color array.
     */
    private int getRandomNumberForColor() {
        // A new Random each call returns 0 up to one less than the background array's length, e.g.
        // 0 to 4 for five colours.
        Random r = new Random();
        return r.nextInt(categoryBgColor.length);
    }

}
