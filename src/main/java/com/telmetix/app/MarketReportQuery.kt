/*
 * Builds report query parameters with a fixed page size of five.
 */
package com.telmetix.app

internal fun marketReportQuery(from: String, to: String, section: String, page: Int): Map<String, String> =
    buildMap {
        put("from", from)
        put("to", to)
        put("PageSize", "5")
        if (section in setOf("ViewedPage", "SoldPage", "DaysPage", "LocationsPage", "ActivityPage")) {
            // Pages below 1 become 1, e.g. 0 gives "1".
            put(section, page.coerceAtLeast(1).toString())
        }
    }
