/*
 * Builds the lazy-list items for a sales count review screen from shared Compose state, acting as
 * the content lambda that receives a LazyListScope. Message and error banners come first, then a
 * loading placeholder, then either a searchable list of counts when id is null or one count's
 * detail with its lines, note and submit button. Every filter reads the same query state, and a
 * list row's click writes its id into the selected state. The loaded JSON in dataDelegate decides
 * which sections appear; nothing here fetches or saves it.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.google.gson.JsonObject
import com.telmetix.app.data.sDecimal
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText

/**
 * Holds the state objects rather than their values, so each invoke reads the current values and
 * item lambdas can write back to the caller's state.
 */
internal class SalesCountReviewLazyContent(
    private val messageDelegate: MutableState<String?>,
    private val errorDelegate: MutableState<String?>,
    private val refreshDelegate: MutableIntState,
    private val savingDelegate: MutableState<Boolean>,
    private val dataDelegate: MutableState<JsonObject?>,
    private val id: Long?,
    private val queryDelegate: MutableState<String>,
    private val selectedDelegate: MutableState<Long?>,
    private val noteDelegate: MutableState<String>,
    private val pendingDelegate: MutableState<Pair<String, String>?>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        val message = messageDelegate.value
        if (message != null) {
            lazyColumn.item {
                SalesCountMessageBanner(message)
            }
        }
        val error = errorDelegate.value
        if (error != null) {
            val state = refreshDelegate
            lazyColumn.item {
                SalesCountErrorBanner(error, state)
            }
        }
        // While saving, the placeholder sits above any loaded data, which still renders below it;
        // with neither data nor error the placeholder stands alone, and an error alone shows just
        // its banner.
        if (savingDelegate.value) {
            lazyColumn.item {
                SalesCountLoadingPlaceholder()
            }
        } else if (dataDelegate.value == null && errorDelegate.value == null) {
            lazyColumn.item {
                SalesCountLoadingPlaceholder()
            }
        }
        val data = dataDelegate.value
        if (data != null) {
            val id = this.id
            val query = queryDelegate
            val selected = selectedDelegate
            val note = noteDelegate
            val pending = pendingDelegate
            val saving = savingDelegate
            // A null id selects list mode over the "items" rows; any other id selects detail mode
            // over "count" and "lines".
            if (id == null) {
                lazyColumn.item {
                    SalesCountReviewHeader(query)
                }
                val rows = sRows(data, "items")
                val matches = ArrayList<JsonObject>()
                // A row matches when its personnel name, label or status contains the query
                for (row in rows) {
                    val fields = listOf(
                        sText(row, "personnelName"),
                        sText(row, "label"),
                        salesCountStatus(sId(row, "status"))
                    )
                    if (!fields.isEmpty()) {
                        for (field in fields) {
                            // The query is trimmed on each test, and an empty string is contained
                            // in every string, so a blank search keeps every row; for example "
                            // ann " becomes "ann" and matches "Joanna" regardless of case.
                            if (field.contains(
                                    query.value.trim(),
                                    ignoreCase = true
                                )
                            ) {
                                matches.add(row)
                                // Stops at the first matching field so a row is added once even
                                // when several of its fields match.
                                break
                            }
                        }
                    }
                }
                // The empty state is an extra item; items() below still runs, with a count of
                // zero.
                if (matches.isEmpty()) {
                    lazyColumn.item {
                        SalesCountEmptyState()
                    }
                }
                // Compose requires keys to be distinct within the list, so salesCountRowKey must
                // yield a different key for each matching row.
                lazyColumn.items(matches.size, key = { index: Int ->
                    salesCountRowKey(
                        matches[index]
                    )
                }, contentType = { _: Int -> null }) { index: Int ->
                    val row = matches[index]
                    ListItem(headlineContent = {
                        SalesCountRowHeadline(row)
                    }, modifier = Modifier.clickable {
                        // Only the shared selection changes on click; this list is not rebuilt
                        // here.
                        selected.value = sId(row, "id")
                    }, supportingContent = {
                        SalesCountRowSupporting(row)
                    })
                }
            } else {
                // Detail mode needs a "count" object in data; if it is absent the !! throws.
                val count = data.getAsJsonObject("count")!!
                val status = sId(count, "status")
                lazyColumn.item {
                    SalesCountSummary(count, status)
                }
                lazyColumn.item {
                    SalesCountQueryField(query)
                }
                val lines = sRows(data, "lines")
                val matchingLines = ArrayList<JsonObject>()
                // Unlike list mode, lines match on product name alone.
                for (line in lines) {
                    val matchesQuery = sText(line, "productName")
                        .contains(query.value.trim(), ignoreCase = true)
                    if (matchesQuery) {
                        matchingLines.add(line)
                    }
                }
                lazyColumn.items(
                    matchingLines.size,
                    key = { index: Int -> salesCountLineKey(matchingLines[index]) },
                    contentType = { _: Int -> null }) { index: Int ->
                    val line = matchingLines[index]
                    // Quantities drop trailing zeros and avoid exponent notation: 12.500 shows as
                    // "12.5", and 100.00 shows as "100" rather than "1E+2".
                    val expected = sDecimal(line, "expectedQuantity").stripTrailingZeros().toPlainString()
                    val counted = sDecimal(line, "countedQuantity").stripTrailingZeros().toPlainString()
                    val difference = sDecimal(line, "difference").stripTrailingZeros().toPlainString()
                    ListItem(headlineContent = {
                        SalesCountLineHeadline(line)
                    }, supportingContent = {
                        SalesCountLineSupporting(line, expected, counted, difference)
                    })
                }
                // The review note section is added only when the note text is not blank.
                if (!sText(data, "reviewNote").isBlank()) {
                    lazyColumn.item {
                        SalesCountReviewNote(data)
                    }
                }
                // The submit button appears only when data carries a non-blank token, and it gets
                // the count status plus the note, pending and saving states.
                if (!sText(data, "token").isBlank()) {
                    lazyColumn.item {
                        SalesCountSubmitButton(note, status, pending, saving)
                    }
                }
            }
        }
    }
}
