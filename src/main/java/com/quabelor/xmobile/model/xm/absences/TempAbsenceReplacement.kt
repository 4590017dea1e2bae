/*
 * Holds one mutable replacement id string; equality and hashing follow that id.
 */
package com.quabelor.xmobile.model.xm.absences

data class TempAbsenceReplacement(var id: String)
