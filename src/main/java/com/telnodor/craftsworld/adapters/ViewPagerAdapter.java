package com.telnodor.craftsworld.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.telnodor.craftsworld.activities.ImageDetailActivity;

import java.util.ArrayList;

/**
 * Pager of an item's images on the detail screen. It shows the pages as the image detail pager
 * does; tapping an image opens ImageDetailActivity on the same image.
 */
public class ViewPagerAdapter extends ImageDetailViewPagerAdapter {

    /**
     * The caller's list is kept by reference, not copied.
     */
    public ViewPagerAdapter(Activity activity, ArrayList<String> images) {
        super(activity, images);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = (View) super.instantiateItem(container, position);

        // ImageDetailActivity reads the URLs from "IMAGE_URL" and the page to start on from
        // "IMAGE_CURRENT_POSITION".
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ImageDetailActivity.class);
                intent.putStringArrayListExtra("IMAGE_URL", images);
                intent.putExtra("IMAGE_CURRENT_POSITION", position);
                activity.startActivity(intent);
            }
        });
        return view;
    }
}
