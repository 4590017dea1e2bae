package com.quabelor.xmobile.start;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

/**
 * The device's part under Robolectric: Retrofit takes the platform from the VM's name and only on Dalvik hands
 * enqueued calls' callbacks to the main thread. Here it does the same, as it does on a phone.
 */
@Implements(className = "retrofit2.Platform")
public class ShadowRetrofitPlatform {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        return mainThread::post;
    }
}
