package com.baidu.aip.face.turnstile.activity;

/**
 * The three steps of a screen: find its views, attach its listeners, load its data.
 */
public interface BaseInterface {
    void init();

    void setListen();

    void requestData();
}
