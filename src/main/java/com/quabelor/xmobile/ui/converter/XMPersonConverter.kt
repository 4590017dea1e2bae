package com.quabelor.xmobile.ui.converter

import com.quabelor.xmobile.model.xm.XMPerson

/**
 * Converter that converts a [XMPerson] object to a string
 * showing Firstname Lastname (TargetName).
 */
class XMPersonConverter : Converter<XMPerson?, String?> {
  /**
   * A null person gives an empty string rather than null.
   */
  override fun convert(input: XMPerson?): String? = input?.run {
    "$firstName $lastName ($targetName)"
  } ?: ""
}
