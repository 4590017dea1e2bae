/*
 * Holds one mutable member id string; equality and hashing follow that id.
 */
package com.quabelor.xmobile.model.xm.absences

data class TempAbsenceMember(var id: String)
