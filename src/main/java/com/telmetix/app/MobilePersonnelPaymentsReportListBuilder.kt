/*
 * Fills a lazy list for a payments screen: the filter and search items come first, then an error
 * banner and a report card only when their states hold values, then one card per payment row. Each
 * row card opens payment handling through paymentClick, which shares the scope, selected and error
 * states.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the states that the child items read or write. Because the class implements a function of
 * LazyListScope, an instance can be passed wherever a list-building lambda is expected.
 */
internal class MobilePersonnelPaymentsReportListBuilder(
    private val rows: List<JsonObject>,
    private val from: MutableState<String>,
    private val to: MutableState<String>,
    private val refresh: MutableState<Int>,
    private val query: MutableState<String>,
    private val error: MutableState<String?>,
    private val report: MutableState<JsonObject?>,
    private val scope: CoroutineScope,
    private val selected: MutableState<JsonObject?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { PersonnelFilters(from, to, refresh) }
        lazyColumn.item { PersonnelSearch(query) }
        // Items appear in call order, so the banner and the summary sit between the search field
        // and the rows. Each one disappears when its state is null.
        error.value?.let { message -> lazyColumn.item { PersonnelErrorBanner(message) } }
        report.value?.let { summary -> lazyColumn.item { PersonnelReportCard(summary) } }
        lazyColumn.items(
            rows.size,
            contentType = { _: Int -> null },
            itemContent = { index ->
                val row = rows[index]
                Card(
                    modifier = Modifier
                        .clickable(
                            enabled = long_(row, "paymentId") > 0,
                            onClick = paymentClick(scope, row, selected, error),
                        ),
                    colors = CardDefaults.cardColors(containerColor = Surface),
                    content = { paymentContent(row) },
                )
            },
        )
    }
}
