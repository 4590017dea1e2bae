package com.quabelor.xmobile.ui.resource;

/**
 * The two REST APIs of the server. {@link com.quabelor.xmobile.utils.retrofit.RetrofitFactory} appends
 * the path to the account host to form the Retrofit base URL, so each path starts and ends with "/".
 */
public enum ResourcePath {
    /** The mobile API (home, alerts, devices, people, groups, oauth2...). */
    MOBILE_API_VER_01("/api/mobile/v1/"),
    /** The xM REST API (events, incidents, forms, scenarios, temporary absences...). */
    XM_API_VER_01("/api/xm/1/");

    private final String path;

    ResourcePath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
