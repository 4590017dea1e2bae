/*
 * Builds an Intent aimed at RespondCommentFragment, with extras under the keys xmResponse and
 * nextStep. The setters return the builder for chaining, and build copies the bundled values into
 * the same intent each time it is called.
 */
package com.quabelor.xmobile.widget.respondcomment

import android.content.Context
import android.content.Intent
import com.f2prateek.dart.henson.Bundler
import com.quabelor.xmobile.model.xm.XMResponseInput

class `RespondCommentFragment$$IntentBuilder`(context: Context) {
    private val intent: Intent = Intent(context, RespondCommentFragment::class.java)
    private val bundler: Bundler = Bundler.create()

    fun xmResponse(value: XMResponseInput?): `RespondCommentFragment$$IntentBuilder` {
        bundler.put("xmResponse", value)
        return this
    }

    fun nextStep(nextStep: RespondCommentViewModel.NextStep?): `RespondCommentFragment$$IntentBuilder` {
        bundler.put("nextStep", nextStep)
        return this
    }


    fun build(): Intent {
        intent.putExtras(bundler.get())
        return intent
    }


}
