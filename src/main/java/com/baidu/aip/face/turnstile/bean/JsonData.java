package com.baidu.aip.face.turnstile.bean;

/**
 * One server answer (or a local signal) posted on EventBus: the body and the request it answers.
 */
public class JsonData {
    private Object json;
    private HttpConfig.Enum type;

    public JsonData(Object json, HttpConfig.Enum type) {
        this.json = json;
        this.type = type;
    }

    public Object getJson() {
        return json;
    }

    public HttpConfig.Enum getType() {
        return type;
    }
}
