/*
 * Holds the details of one vote as strings plus a list of image references. All fields start as ""
 * or an empty list, so nothing reads as null until a setter stores null. The class only stores
 * values and does no validation or conversion.
 */
package com.valdezo.app.bean;

import java.util.ArrayList;
import java.util.List;

/** The details of one vote. */
public class VoteInfoBean {

    private String id = "";
    private String title = "";
    private String summary = "";
    private String content = "";
    private String state = "";
    private String userState = "";
    /**
     * The agree, disagree and waiver figures are strings, not numbers, so a caller that adds them
     * up must parse them. Their default "" makes Integer.parseInt throw NumberFormatException, so
     * parse only after the values are set.
     */
    private String agree = "";
    private String disagree = "";
    private String waiver = "";
    private String date = "";
    private String reason = "";
    /**
     * Starts as an empty mutable list. Both the getter and setImgLists share the list reference
     * with the caller instead of copying it.
     */
    private List<String> imgLists = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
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

    public String getUserState() {
        return userState;
    }

    public void setUserState(String userState) {
        this.userState = userState;
    }

    public String getAgree() {
        return agree;
    }

    public void setAgree(String agree) {
        this.agree = agree;
    }

    public String getDisagree() {
        return disagree;
    }

    public void setDisagree(String disagree) {
        this.disagree = disagree;
    }

    public String getWaiver() {
        return waiver;
    }

    public void setWaiver(String waiver) {
        this.waiver = waiver;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public List<String> getImgLists() {
        return imgLists;
    }

    public void setImgLists(List<String> imgLists) {
        this.imgLists = imgLists;
    }
}
