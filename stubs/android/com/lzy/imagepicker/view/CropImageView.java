/*
 * Stand-in for the lzy ImagePicker 0.6 library (com.lzy.imagepicker), which no registry here
 * serves: only the crop frame shape that callers pass to ImagePicker.setStyle. The stand-in has
 * no crop screen, so no crop view is drawn.
 */
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE
    }

    private CropImageView() {
    }
}
