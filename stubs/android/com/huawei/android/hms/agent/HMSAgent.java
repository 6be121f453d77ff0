/*
 * Stand-in for Huawei's HMS agent (com.huawei.android.hms.agent), a push service that can't be
 * had here: every call answers at once that the service is not available.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public class HMSAgent {
    /** The result code of every call: no HMS service on this device. */
    public static final int NOT_AVAILABLE = -1005;

    public static int init(Activity activity) {
        return NOT_AVAILABLE;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(NOT_AVAILABLE);
    }

    public static class Push {
        public static void getToken(GetTokenHandler handler) {
            handler.onResult(NOT_AVAILABLE);
        }
    }
}
