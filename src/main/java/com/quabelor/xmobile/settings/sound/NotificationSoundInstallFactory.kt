/*
 * Holds a read-only qualified-class-name tag for this singleton object.
 */
package com.quabelor.xmobile.settings.sound

object NotificationSoundInstallFactory {

  private val TAG = NotificationSoundInstallFactory::class.qualifiedName

  val tag: String?
    get() = TAG
}
