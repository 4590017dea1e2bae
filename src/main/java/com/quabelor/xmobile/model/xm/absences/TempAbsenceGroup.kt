/*
 * Holds one mutable group id string; equality and hashing follow that id.
 */
package com.quabelor.xmobile.model.xm.absences

data class TempAbsenceGroup(var id: String)
