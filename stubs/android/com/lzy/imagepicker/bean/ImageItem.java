/*
 * Stand-in for the lzy ImagePicker 0.6 library (com.lzy.imagepicker), which no registry here
 * serves: one picked image file.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String name;
    public String path;

}
