/*
 * Copies the xmResponse extra from the source onto the view model, and leaves the field unchanged
 * when the extra is absent.
 */
package com.quabelor.xmobile.widget.joinconference

import com.f2prateek.dart.Dart
import com.quabelor.xmobile.model.xm.XMResponseInput

object `JoinConferenceViewModel$$ExtraInjector` {
    @JvmStatic
    fun inject(finder: Dart.Finder, target: JoinConferenceViewModel, source: Any) {
        finder.getExtra(source, "xmResponse").apply {
            if (this != null) {
                target.xmResponse = this as XMResponseInput
            }
        }
    }
}
