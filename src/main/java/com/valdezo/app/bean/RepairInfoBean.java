/*
 * Holds one step in a repair request's history as plain strings plus a list of image references.
 * Every field starts as an empty string or an empty list, so the getters return non-null values
 * unless a setter is given null.
 */
package com.valdezo.app.bean;

import java.util.ArrayList;
import java.util.List;

/** One step of a repair request's history. */
public class RepairInfoBean {

    private String id = "";
    private String time = "";
    private String content = "";
    private String state = "";
    private String type = "";
    private String video = "";
    private String videoImg = "";
    /**
     * Starts as an empty mutable list. setImgList stores the caller's list reference instead of
     * copying it.
     */
    private List<String> imgList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    /**
     * Returns the stored list itself, so anything the caller adds or removes changes this bean's
     * images.
     */
    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }
}
