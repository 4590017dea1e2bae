/*
 * Partial states that reduce into a NotificationPrefState: Loaded replaces it with a fresh flag
 * and no error, Error keeps the previous flag and attaches the failure.
 */
package com.quabelor.xmobile.settings.view.state

import com.quabelor.xmobile.mvi.model.MviPartialState

sealed class NotificationPrefPartialState : MviPartialState<NotificationPrefState> {
    data class Loaded(
        val soundInstalled: Boolean
    ) : NotificationPrefPartialState() {
        /**
         * Leaving error at its default clears any earlier failure.
         */
        override fun reduce(previousState: NotificationPrefState): NotificationPrefState =
            NotificationPrefState(soundInstalled)
    }

    data class Error(
        val error: Throwable
    ) : NotificationPrefPartialState() {
        override fun reduce(previousState: NotificationPrefState): NotificationPrefState =
            NotificationPrefState(
                previousState.isSoundInstalled,
                error = error
            )
    }
}
