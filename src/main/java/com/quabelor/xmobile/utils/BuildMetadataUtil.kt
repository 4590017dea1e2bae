/*
 * Holds the app's fixed package name and version, plus OS release, OkHttp user agent, manufacturer
 * and model read when an instance is built.
 */
package com.quabelor.xmobile.utils

import android.os.Build
import okhttp3.internal.Version

class BuildMetadataUtil {
    val packageName: String = "com.quabelor.xmobile"
    val version: String = "3.2.2"
    val release: String = Build.VERSION.RELEASE
    val userAgent: String = Version.userAgent()
    val manufacturer: String = Build.MANUFACTURER
    val model: String = Build.MODEL
}
