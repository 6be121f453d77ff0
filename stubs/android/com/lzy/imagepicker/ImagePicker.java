/*
 * Stand-in for the lzy ImagePicker 0.6 library (com.lzy.imagepicker), which no registry here
 * serves: the shared picker settings that ImageGridActivity and ImagePreviewDelActivity read,
 * plus the result codes and extra keys of both screens.
 */
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

public class ImagePicker {

    /** Result code of ImageGridActivity when images were picked. */
    public static final int RESULT_CODE_ITEMS = 1004;
    /** Result code of ImagePreviewDelActivity when it closes. */
    public static final int RESULT_CODE_BACK = 1005;

    /** ArrayList&lt;ImageItem&gt; returned by ImageGridActivity. */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    /** int: page that ImagePreviewDelActivity opens on. */
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";
    /** ArrayList&lt;ImageItem&gt; shown by ImagePreviewDelActivity and returned with what remains. */
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    /** boolean: the preview was opened from the caller's own list. */
    public static final String EXTRA_FROM_ITEMS = "extra_from_items";

    private static ImagePicker instance;

    private ImageLoader imageLoader;
    private boolean showCamera = true;
    private boolean multiMode = true;
    private boolean crop = true;
    private int selectLimit = 9;

    // Crop settings are kept as set, but this stand-in returns picked images uncropped.
    private boolean saveRectangle;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    private int focusWidth;
    private int focusHeight;
    private int outPutX;
    private int outPutY;

    private ImagePicker() {
    }

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    /** The most images one visit to the grid may return: 1 in single mode. */
    public int getSelectLimit() {
        return multiMode ? selectLimit : 1;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }
}
