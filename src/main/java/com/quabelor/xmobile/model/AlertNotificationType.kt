/*
 * Names the three kinds of alert notification: initiation, conclusion and subscription.
 */
package com.quabelor.xmobile.model

enum class AlertNotificationType {
    INITIATION,
    CONCLUSION,
    SUBSCRIPTION
}
