/*
 * Converts incident filters to and from a string of three semicolon-ended sections, such as
 * statuses=open,closed;severities=;owner=;. toQueryString writes every section even when it is
 * empty, and parse reads the sections back by position, so both must keep the same order.
 */
package com.quabelor.xmobile.sharedpreferences.model

data class IncidentFilter(
    val statusFilters: List<String> = emptyList(),
    val severityFilters: List<String> = emptyList(),
    val ownerFilter: String? = null,
) {
    companion object {
        fun parse(filterStr: String?): IncidentFilter {
            if (filterStr == null || filterStr.trim().isBlank()) {
                return IncidentFilter()
            }
            // Blank sections are dropped before indexing, so a missing leading section shifts the
            // later ones into the wrong slot, where the prefix check turns them into empty lists.
            val filters = filterStr.trim().split(";")
                .filter { it.trim().isNotBlank() }
            val statusFilters = extractFilterValues("statuses=", filters.getOrNull(0))
            val severityFilters = extractFilterValues("severities=", filters.getOrNull(1))
            // Only the first owner value is kept: "owner=a,b" gives "a".
            val ownerValue = extractFilterValues("owner=", filters.getOrNull(2)).firstOrNull()
            return IncidentFilter(
                statusFilters = statusFilters,
                severityFilters = severityFilters,
                ownerFilter = ownerValue,
            )
        }

        /**
         * Takes the bare name and adds "=" itself, while extractFilterValues expects the "="
         * included. An empty list gives just "statuses=".
         */
        private fun joinFilterValues(prefix: String, values: List<String>): String {
            return values.map { value -> value.trim() }
                .filter { value -> value.isNotBlank() }
                .joinToString(",", prefix = "$prefix=")
        }

        private fun extractFilterValues(prefix: String, value: String?): List<String> {
            // e.g. value may have been "filterKey=val1,val2"
            val processedVal = value?.trim()
            if (processedVal == null || !processedVal.startsWith(prefix)) {
                return emptyList()
            }
            // Splitting "statuses=open" on both the prefix and "," gives ["", "open"], and the
            // blank filter removes the empty first part.
            return processedVal.split(prefix, ",")
                .map { splitVal -> splitVal.trim() }
                .filter { splitVal -> splitVal.isNotBlank() }
        }

        fun toQueryString(incidentFilter: IncidentFilter): String {
            val statusFilters = joinFilterValues("statuses", incidentFilter.statusFilters)
            val severityFilters = joinFilterValues("severities", incidentFilter.severityFilters)
            val ownerFilters = "owner=" +
                (incidentFilter.ownerFilter?.trim()?.takeIf { it.isNotBlank() } ?: "")
            return "$statusFilters;$severityFilters;$ownerFilters;"
        }
    }
}
