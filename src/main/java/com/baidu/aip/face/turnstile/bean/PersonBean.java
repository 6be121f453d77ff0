package com.baidu.aip.face.turnstile.bean;

/**
 * One row of a person list: up to three lines of text, the person's id and picture.
 */
public class PersonBean {
    private String text1;
    private String text2;
    private String text3;
    private String id;
    private String pic;

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public String getText3() {
        return text3;
    }

    public void setText3(String text3) {
        this.text3 = text3;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
