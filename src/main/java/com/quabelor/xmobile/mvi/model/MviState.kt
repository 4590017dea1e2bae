package com.quabelor.xmobile.mvi.model

/**
 * The whole state a screen renders. MviViewModel.state holds the current one.
 */
interface MviState
