package com.quabelor.xmobile.mvi.model

/**
 * Wraps a one-shot event inside a state, so a state rendered again (after a re-subscription or a
 * configuration change) does not repeat it.
 */
class EventState<out T>(private val content: T) {
    var hasBeenHandled = false
        private set

    /**
     * Returns the content the first time, null afterwards.
     */
    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }

    /**
     * Returns the content whether or not it was handled.
     */
    fun peekContent(): T = content
}
