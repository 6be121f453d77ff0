/*
 * Stand-in for the lzy ImagePicker 0.6 library (com.lzy.imagepicker), which no registry here
 * serves: the loader that the picker's screens use to show a picked file.
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
