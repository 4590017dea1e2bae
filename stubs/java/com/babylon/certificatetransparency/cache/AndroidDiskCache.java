/*
 * Stand-in for com.babylon.certificatetransparency.cache.AndroidDiskCache (library
 * com.babylon.certificatetransparency:certificatetransparency-android, not served here). The real
 * class caches the downloaded log list; the stand-in has no log list, so there is nothing to cache.
 */
package com.babylon.certificatetransparency.cache;

import android.content.Context;

public class AndroidDiskCache {

    private final Context context;

    public AndroidDiskCache(Context context) {
        this.context = context.getApplicationContext();
    }
}
