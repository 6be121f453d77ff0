package com.valdezo.app.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.lzy.imagepicker.loader.ImageLoader;

/** Loads the image picker's files through Glide. */
public class GlideImageLoader implements ImageLoader {

    /** The application context of the last load, kept for clearMemoryCache(). */
    private transient Context appContext;

    /** Shows path (a file path or URL), scaled to width x height when both are positive. */
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width,
                             int height) {
        appContext = activity.getApplicationContext();
        DrawableRequestBuilder<String> request = Glide.with(activity).load(path);
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        request.into(imageView);
    }

    /** Empties Glide's memory cache. Must run on the main thread, as Glide requires. */
    @Override
    public void clearMemoryCache() {
        if (appContext != null) {
            Glide.get(appContext).clearMemory();
        }
    }
}
