/*
 * Supplies ViewPager pages, one full-screen page for each entry in the path list, with the image
 * loaded into a TouchImageView by Picasso. instantiateItem inflates a page, adds it to the
 * container and returns the page's root view as its key. destroyItem removes that same view, and
 * isViewFromObject compares by identity. The casts require the root of pager_image_full_screen to
 * be a RelativeLayout.
 */
package com.tallabex.ehealth.gallery;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tallabex.ehealth.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GalleryPagerAdapter extends PagerAdapter {

    private Activity _activity;
    private ArrayList<String> galleryImage;
    private LayoutInflater inflater;


    public GalleryPagerAdapter(Activity activity, ArrayList<String> imagePaths) {
        this._activity = activity;
        // Keeps the caller's list itself, so getCount always reflects its current size.
        this.galleryImage = imagePaths;


    }

    @Override

    public int getCount() {

        return this.galleryImage.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imgDisplay;

        inflater = (LayoutInflater) _activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View viewLayout = inflater.inflate(R.layout.pager_image_full_screen, container,
                false);

        imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);

        // Picasso loads the image asynchronously, so the page is added and returned before the
        // picture appears.
        Picasso.with(_activity).load(galleryImage.get(position)).into(imgDisplay);
        Log.e("position", "position GalleryPagerAdapter" + position);
        ((ViewPager) container).addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
