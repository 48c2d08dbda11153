package com.telnodor.craftsworld.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.activities.ImageDetailActivity;

import java.util.ArrayList;

/**
 * Pager of an item's images on the detail screen. Tapping an image opens ImageDetailActivity on
 * the same image.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Activity activity;
    /**
     * The caller's list is kept by reference, not copied.
     */
    private ArrayList<String> images;

    public ViewPagerAdapter(Activity activity, ArrayList<String> images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_pager_inflater, container, false);
        ImageView ivViewPagerInflaterImage = (ImageView) view.findViewById(R.id.ivViewPagerInflaterImage);
        Glide.with(activity).load(images.get(position)).into(ivViewPagerInflaterImage);

        // ImageDetailActivity reads the URLs from "IMAGE_URL" and the page to start on from
        // "IMAGE_CURRENT_POSITION".
        ivViewPagerInflaterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ImageDetailActivity.class);
                intent.putStringArrayListExtra("IMAGE_URL", images);
                intent.putExtra("IMAGE_CURRENT_POSITION", position);
                activity.startActivity(intent);
            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
