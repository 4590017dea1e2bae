/*
 * Builds arguments for ConfBridgeFragment in Henson's step style: highlightError is recorded in a
 * Bundler, and the returned step offers no further setters.
 */
package com.quabelor.xmobile.feature.send.view

import android.content.Context
import android.content.Intent
import com.f2prateek.dart.henson.Bundler

class `ConfBridgeFragment$$IntentBuilder`(context: Context) {

    private val bundler: Bundler = Bundler.create()
    private val intent: Intent = Intent(context, ConfBridgeFragment::class.java)

    fun highlightError(highlightError: Boolean): AfterSettingHighlightError {
        bundler.put("highlightError", highlightError)
        return AfterSettingHighlightError()
    }

    inner class AfterSettingHighlightError {

    }
}
