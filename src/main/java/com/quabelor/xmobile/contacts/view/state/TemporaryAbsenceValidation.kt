/*
 * Lists the results stored in the details state's error event. Valid is the state's default, and
 * the other cases each mark one kind of invalid input, some with details attached.
 */
package com.quabelor.xmobile.contacts.view.state

sealed class TemporaryAbsenceValidation {
    object Valid : TemporaryAbsenceValidation()
    data class InvalidDateTime(val invalidType: InvalidDateTimeType) : TemporaryAbsenceValidation()
    object InvalidGroup : TemporaryAbsenceValidation()
    data class InvalidDateRangeConflict(val conflictType: DateRangeConflictType) : TemporaryAbsenceValidation()
    data class InvalidReplacementNotAvailable(val firstName: String?, val lastName: String?) : TemporaryAbsenceValidation()
    object InvalidReplacementRequired : TemporaryAbsenceValidation()
    /**
     * Pairs an unexpected Throwable with the action it interrupted; message is optional and
     * defaults to null.
     */
    data class InvalidGenericError(val action: AttemptedAction, val error: Throwable, val message: String? = null) : TemporaryAbsenceValidation()
}
