package com.baidu.aip.face.turnstile.utils;

public class Config {
    /** The call screen's "type" extra for a call coming in. */
    public static final String CALL_IN = "call_in";
}
