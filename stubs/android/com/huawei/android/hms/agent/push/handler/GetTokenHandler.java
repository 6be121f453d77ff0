/*
 * Stand-in for Huawei's HMS agent (com.huawei.android.hms.agent), a push service that can't be
 * had here: the callback of HMSAgent.Push.getToken.
 */
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rtnCode);
}
