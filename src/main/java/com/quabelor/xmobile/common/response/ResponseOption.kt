/*
 * Holds a display text with an optional action string, which may be null when no action applies.
 */
package com.quabelor.xmobile.common.response

data class ResponseOption(val text: String, val action: String?)
