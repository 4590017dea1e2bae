package com.quabelor.xmobile.incidents.view.intent

import com.quabelor.xmobile.mvi.intent.MviIntent

/** Part of the Incident Tab Layout MVI (Model-View-Intent) GUI component's architecture. */
sealed class IncidentTabLayoutIntent : MviIntent
