package com.quabelor.xmobile.events.view.state

/**
 * Modes of the comment send button, held in EventCommentsListState.sendButtonState.
 */
enum class SendState {
    Enabled,
    Disabled,
    InProgress
}
