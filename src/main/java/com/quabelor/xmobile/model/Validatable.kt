package com.quabelor.xmobile.model

/**
 * An item that can tell whether it holds a valid value. Section.isValid checks every item of this
 * kind.
 */
interface Validatable {
    fun isValid(): Boolean
}
