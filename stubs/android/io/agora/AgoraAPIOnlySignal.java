/*
 * Stand-in for Agora's signalling SDK (io.agora.AgoraAPIOnlySignal), a calling service that can't
 * be had here: it keeps who is logged in and which channel is joined, and reaches no one.
 */
package io.agora;

import android.content.Context;

public class AgoraAPIOnlySignal {
    private static AgoraAPIOnlySignal instance;
    private final String appId;
    private String account;
    private String channel;

    private AgoraAPIOnlySignal(String appId) {
        this.appId = appId;
    }

    public static synchronized AgoraAPIOnlySignal getInstance(Context context, String appId) {
        if (instance == null) instance = new AgoraAPIOnlySignal(appId);
        return instance;
    }

    public void login2(String appId, String account, String token, int uid, String deviceID,
                       int retryTimeInS, int retryCount) {
        this.account = account;
    }

    public void channelJoin(String channelID) {
        channel = channelID;
    }

    public void channelLeave(String channelID) {
        if (channelID != null && channelID.equals(channel)) channel = null;
    }

    public void logout() {
        account = null;
        channel = null;
    }

}
