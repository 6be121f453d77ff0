/*
 * Carries one repair request for the manager's list as five strings. Each string defaults to
 * empty, so a partly filled object returns "" rather than null from its getters.
 */
package com.valdezo.app.bean;

/** One repair request in the manager's list. */
public class RepairListManagerBean {

    private String address = "";
    private String id = "";
    private String title = "";
    private String time = "";
    /**
     * Kept as raw text, and this class gives its values no meaning.
     */
    private String state = "";

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
