/*
 * Holds a date text and a groups text as one immutable value.
 */
package com.quabelor.xmobile.contacts.view.model

data class TemporaryAbsencesListEntry(val date: String, val groups: String)
