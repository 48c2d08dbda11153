/*
 * Inflates one page for each image URL, loads that URL into the page's ImageView with Glide and
 * attaches the page to the pager. The inflated view itself is the page key, which lets
 * isViewFromObject compare by identity and lets destroyItem detach it again. ViewPagerAdapter
 * builds on instantiateItem to add its tap handler.
 */
package com.telnodor.craftsworld.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telnodor.craftsworld.R;

import java.util.ArrayList;

/**
 * Pager of full images on the image detail screen, one image URL a page.
 */
public class ImageDetailViewPagerAdapter extends PagerAdapter {

    /**
     * Protected so that ViewPagerAdapter's click handler can start activities from this activity
     * and pass on this list.
     */
    protected Activity activity;
    protected ArrayList<String> images;

    public ImageDetailViewPagerAdapter(Activity activity, ArrayList<String> images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so a page matches only its own view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.image_detail_view_pager_inflater, container, false);
        ImageView ivImageDetailInflaterImage = (ImageView) view.findViewById(R.id.ivImageDetailInflaterImage);
        Glide.with(activity).load(images.get(position)).into(ivImageDetailInflaterImage);
        // The page is inflated with attachToRoot false and added here instead, because the pager
        // expects instantiateItem to attach the page itself.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so the cast always holds.
        container.removeView((View) object);
    }
}
