package com.baidu.aip.face.turnstile.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.hskj.jstx.R;

import io.agora.AgoraAPIOnlySignal;

/**
 * The application: holds the calling service's client and the activity in front.
 */
public class AGApplication extends Application {
    /** False while a call is going on: incoming-call pushes are then ignored. */
    public static boolean flag = true;
    private static AGApplication instance;
    private AgoraAPIOnlySignal mAgoraAPI;
    private Activity currentActivity;

    public static AGApplication the() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mAgoraAPI = AgoraAPIOnlySignal.getInstance(this, getString(R.string.agora_app_id));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public AgoraAPIOnlySignal getmAgoraAPI() {
        return mAgoraAPI;
    }

    /** The resumed activity, or the last one created while none is resumed yet. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
