package com.quabelor.xmobile.widget.respondcomment

import com.f2prateek.dart.Dart
import com.quabelor.xmobile.model.xm.XMResponseInput

// Dart finds this injector by its class name, so the name has to stay as it is.
object `RespondCommentViewModel$$ExtraInjector` {
    @JvmStatic
    fun inject(finder: Dart.Finder, target: RespondCommentViewModel, source: Any?) {
        val xmResponseField: Any? = finder.getExtra(source, "xmResponse")
        // An absent extra leaves the current value untouched instead of clearing it.
        if (xmResponseField != null) {
            target.xmResponse = xmResponseField as XMResponseInput
        }
        val nextStepField: Any? = finder.getExtra(source, "nextStep")
        if (nextStepField != null) {
            // Throws if the extra is not a NextStep.
            target.nextStep = nextStepField as RespondCommentViewModel.NextStep
        }
    }
}
