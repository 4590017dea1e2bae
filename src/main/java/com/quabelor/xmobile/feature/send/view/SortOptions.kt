/*
 * Defines a fixed set of sort choices, each pairing a sort order with a sort field, and builds a
 * readable label for the chosen one from string resources.
 */
package com.quabelor.xmobile.feature.send.view

import android.content.Context
import com.quabelor.xmobile.R

sealed class SortOptions(val sortOrder: SortOrder, val sortBy: SortBy) {

    enum class SortOrder {
        ASCENDING,
        DESCENDING
    }

    enum class SortBy {
        NAME,
        USER_DEFINED;
    }

    object SortByNameAscending : SortOptions(SortOrder.ASCENDING, SortBy.NAME)
    object SortByNameDescending : SortOptions(SortOrder.DESCENDING, SortBy.NAME)
    object SortByUserDefined : SortOptions(SortOrder.ASCENDING, SortBy.USER_DEFINED)

    fun describe(context: Context): String {
        val sortOrderText = context.getString(
            when (sortBy) {
                SortBy.NAME -> {
                    when (sortOrder) {
                        SortOrder.ASCENDING -> R.string.ascending_order
                        SortOrder.DESCENDING -> R.string.descending_order
                    }
                }
                SortBy.USER_DEFINED -> {
                    R.string.user_defined_order
                }
            }
        )

        /**
         * For SortByNameDescending this yields the sort_by text, a space, then the
         * descending_order text.
         */
        return context.getString(R.string.sort_by) + " " + sortOrderText
    }
}
