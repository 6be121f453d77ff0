/*
 * Stand-in for Huawei's HMS agent (com.huawei.android.hms.agent), a push service that can't be
 * had here: the callback of HMSAgent.connect.
 */
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
