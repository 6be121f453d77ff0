/*
 * Shows the passed images as full-screen pages in a ViewPager, with a position counter laid over
 * them. The list and start position come from the launching intent. A page-change listener keeps
 * the counter in step with swipes, and each page's ImageView closes the activity when tapped.
 */
package com.valdezo.app.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pages of the images in extra "extra_image_items" (ArrayList<ImageItem>), opening at
 * "selected_image_position"; a "n/total" counter sits on top and a tap on an image closes the
 * screen. ("extra_from_items" is accepted; this preview only views.)
 */
public class ImgPreviewActivity extends Activity {

    private List<ImageItem> images = new ArrayList<>();
    private TextView counter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is unchecked. If the extra is missing or is not a List, images stays an empty
        // list and the pager shows no pages.
        Object extra = getIntent().getSerializableExtra("extra_image_items");
        if (extra instanceof List) {
            images = (List<ImageItem>) extra;
        }
        int position = getIntent().getIntExtra("selected_image_position", 0);
        // An out-of-range start falls back to the first page. For example, position 5 with 3
        // images, or any negative value, becomes 0.
        if (position < 0 || position >= images.size()) {
            position = 0;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        // ViewPager needs a view id to save and restore its state.
        pager.setId(View.generateViewId());
        root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        counter = new TextView(this);
        counter.setTextColor(Color.WHITE);
        counter.setTextSize(16);
        counter.setPadding(0, 30, 0, 30);
        root.addView(counter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCounter(position);
            }
        });
        // The counter is set directly, because moving to the page the pager is already on (page 0
        // at first) reports no onPageSelected.
        pager.setCurrentItem(position, false);
        showCounter(position);
    }

    private void showCounter(int position) {
        // Pages count from 1, so position 1 of 4 images shows "2/4". An empty list shows nothing.
        counter.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, so a view matches only itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImgPreviewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Glide loads the item's path into the page. The tap listener above lets any image
            // close the screen.
            Glide.with(ImgPreviewActivity.this).load(images.get(position).path).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view so the pager can drop pages far from the current one.
            container.removeView((View) object);
        }
    }
}
