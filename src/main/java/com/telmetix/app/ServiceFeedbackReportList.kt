/*
 * Builds the feedback report screen as lazy list items: title and header first, then an optional
 * error item and loading item, then, once a report is held, its summary, one clickable card per
 * row and a footer. Header, footer and card clicks receive the same state holders, so a change
 * made through one is read by the rest on recomposition.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject

internal class ServiceFeedbackReportList(
    private val filter: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val page: MutableState<Int>,
    private val refresh: MutableState<Int>,
    private val error: MutableState<String?>,
    private val report: MutableState<JsonObject?>,
    private val selected: MutableState<Long?>
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        scope.item { ServiceFeedbackTitleItem() }
        scope.item { ServiceFeedbackHeader(filter, loading, page, refresh) }
        error.value?.let { message ->
            scope.item { ServiceFeedbackErrorItem(message) }
        }
        // Loading does not hide the report; both appear together when a report is already held.
        if (loading.value) scope.item { ServiceFeedbackLoadingItem() }
        report.value?.let { currentReport ->
            scope.item { ServiceFeedbackSummary(currentReport) }
            val rows = currentReport.getAsJsonArray("rows").map { it.asJsonObject }
            // An empty rows array still gets the summary and footer, with a placeholder between
            // them.
            if (rows.isEmpty()) scope.item { ServiceFeedbackEmptyItem() }
            scope.items(rows, key = { ServiceFeedbackKey(it) }) { row ->
                Card(
                    modifier = Modifier.fillMaxWidth().clickable(onClick = ServiceFeedbackItemClick(row, selected)),
                    colors = CardDefaults.cardColors(containerColor = Surface)
                ) { ServiceFeedbackItemContent(row) }
            }
            scope.item { ServiceFeedbackFooter(currentReport, page, loading) }
        }
    }
}
