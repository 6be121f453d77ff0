/*
 * Holds one row of a vote or repair list as strings. Every field except isLook defaults to "".
 */
package com.valdezo.app.bean;

/**
 * One row of a vote or repair list. isLook stays null unless it is set; the adapters check for
 * that.
 */
public class VoteListBean {

    private String id = "";
    private String time = "";
    private String title = "";
    private String state = "";
    /**
     * Has no initializer, so it stays null until setIsLook runs. A null here is distinct from ""
     * and callers must handle both.
     */
    private String isLook;
    private String userState = "";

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * May return null, unlike the other getters in this class.
     */
    public String getIsLook() {
        return isLook;
    }

    public void setIsLook(String isLook) {
        this.isLook = isLook;
    }

    public String getUserState() {
        return userState;
    }

    public void setUserState(String userState) {
        this.userState = userState;
    }
}
