package com.quabelor.xmobile.mvi.model

import com.quabelor.xmobile.mvi.intent.MviIntent

/**
 * An intent of a list screen.
 */
interface MviListIntent : MviIntent
