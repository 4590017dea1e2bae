/*
 * Tags a generic validation error with the action it occurred during: save, delete or unknown.
 */
package com.quabelor.xmobile.contacts.view.state

sealed class AttemptedAction {
    object Save : AttemptedAction()
    object Delete : AttemptedAction()
    object Unknown : AttemptedAction()
}
