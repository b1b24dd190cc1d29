/*
 * Builds the lazy-list rows of the mobile market report from shared Compose state. The header row
 * always comes first and receives all the filter, paging and refresh states, so edits there flow
 * back into the same objects read here. A loading row and an error row follow when set. When a
 * report object is present, the code adds the summary and footer rows, then rows for the section
 * that is selected. The class is itself a LazyListScope function, so an instance can be passed
 * wherever list content is expected.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject

internal class MobileMarketReportContent(
    private val from: MutableState<String>,
    private val page: MutableState<Int>,
    private val to: MutableState<String>,
    private val choices: List<Pair<String, String>>,
    private val location: MutableState<String>,
    private val product: MutableState<String>,
    private val section: MutableState<String>,
    private val activityType: MutableState<String>,
    private val hour: MutableState<String>,
    private val refresh: MutableState<Int>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val data: MutableState<JsonObject?>,
) : (LazyListScope) -> Unit {
    /**
     * Simply runs the content builder on the supplied scope.
     */
    override fun invoke(scope: LazyListScope) {
        scope.content()
    }

    private fun LazyListScope.content() {
        item { MobileMarketReportHeader(from, page, to, choices, location, product, section, activityType, hour, refresh, loading) }
        if (loading.value) item { MobileMarketReportLoading() }
        error.value?.let { item { MobileMarketReportError(it) } }
        data.value?.let { report ->
            val activeSection = section.value
            val currentPage = page
            // The notice also shows when "storeInBranch" is absent, because the default is false.
            if (!bool(report, "storeInBranch", false)) item { MobileMarketReportBranchNotice() }
            item { MobileMarketReportSummary(report) }
            item { MobileMarketReportFooter() }
            // The Hours section reads the hourlyAvailable flag instead of a row array.
            if (activeSection == "Hours") {
                if (!bool(report, "hourlyAvailable", false)) item { MobileMarketReportNoHours() } else item { MobileMarketReportHourly(report) }
            } else {
                // Maps the section name to a report key, for example "DaysPage" gives "days". Any
                // other name, including an empty one, falls back to "statuses".
                val rows = array(report, when (activeSection) {
                    "SoldPage" -> "sold"
                    "ActivityPage" -> "activity"
                    "DaysPage" -> "days"
                    "LocationsPage" -> "locations"
                    "ViewedPage" -> "viewed"
                    else -> "statuses"
                })
                // The empty notice is added alongside zero items, so only it appears.
                if (rows.isEmpty()) item { MobileMarketReportEmpty() }
                items(rows.size) { index ->
                    val item = rows[index] as JsonObject
                    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Surface)) {
                        // The MutableState for the section is passed, not its current value.
                        MobileMarketReportItemBody(item, section)
                    }
                }
                // Page details are looked up under the same section name inside "pages", and they
                // appear only if both objects exist.
                marketObject(report, "pages")?.let { pages ->
                    marketObject(pages, activeSection)?.let { page -> item { MobileMarketReportPageDetails(page, currentPage) } }
                }
            }
        }
    }
}
