package com.quabelor.xmobile.mvi.intent

/**
 * Something the user (or the screen) asks a view model to do; handed to MviViewModel.dispatch.
 */
interface MviIntent
