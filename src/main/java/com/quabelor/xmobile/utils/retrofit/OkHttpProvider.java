/*
 * Enum singleton exposing one shared OkHttpClient, created once at class initialisation.
 */
package com.quabelor.xmobile.utils.retrofit;

import okhttp3.OkHttpClient;

public enum OkHttpProvider {
    INSTANCE;

    private static final OkHttpClient okHttpClient = new OkHttpClient();

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

}
