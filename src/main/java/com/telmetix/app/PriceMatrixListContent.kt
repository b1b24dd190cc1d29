/*
 * Builds the lazy list body of the price matrix screen from shared Compose state and picks one
 * layout each time it is invoked. A spinner shows while busy or before a schema or error arrives,
 * and an error item with the retry counter is added whenever error is set. A receipt replaces all
 * editing content. Otherwise, once a schema exists, the date item comes first, followed by one of
 * three views: the selected product's rule editor, the apply-to-all list over global, or the
 * searchable product list. editing holds the selected productId, and applyingAll only takes effect
 * while no product matches it.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText

internal class PriceMatrixListContent(
    private val classic: Boolean,
    private val busy: MutableState<Boolean>,
    private val schema: MutableState<JsonObject?>,
    private val error: MutableState<String?>,
    private val retry: MutableIntState,
    private val receipt: MutableState<String?>,
    private val close: () -> Unit,
    private val date: MutableState<String>,
    private val rows: MutableState<List<JsonObject>>,
    private val editing: MutableState<Long?>,
    private val staged: MutableState<Set<Long>>,
    private val confirm: MutableState<Boolean>,
    private val applyingAll: MutableState<Boolean>,
    private val global: MutableState<List<JsonObject>>,
    private val search: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        with(scope) {
            // Reads as busy || (no schema and no error), so a load that ended in an error stops
            // showing the spinner.
            if (busy.value || schema.value == null && error.value == null) item { PriceMatrixLoadingContent() }
            error.value?.let {
                val items = schema
                val runs = retry
                item { PriceMatrixErrorContent(it, items, runs) }
            }
            // A receipt wins: when it is set, only the receipt item with close is added, and the
            // elvis branch with the date and editors is skipped.
            receipt.value?.let {
                item { PriceMatrixReceiptContent(it, close) }
            } ?: if (schema.value != null) {
                item { PriceMatrixDateContent(date, busy) }
                // Row of the product currently being edited, if any
                val selected = rows.value.firstOrNull { it.sId("productId") == editing.value }
                if (selected != null) {
                    item { PriceMatrixRuleContent(selected, classic, rows, editing, busy) }
                    // Classic mode adds no per-rule rows. Other modes list each rule of the
                    // selected product, keyed by PriceMatrixRuleKey so rows keep their state when
                    // rules shift.
                    if (!classic) {
                        val rules = selected.sRows("rules")
                        items(
                            rules.size,
                            key = { PriceMatrixRuleKey(rules[it]) },
                            contentType = { PriceMatrixRuleType(rules[it]) },
                        ) { index -> PriceMatrixRuleRowItem(rules, rules[index], busy, rows, editing, selected, index) }
                    }
                    item { PriceMatrixConfirmRowContent(classic, selected, staged, editing, confirm, busy) }
                } else if (applyingAll.value) global.value.let { list ->
                    items(
                        list.size,
                        key = { PriceMatrixGlobalKey(list[it]) },
                        contentType = { PriceMatrixGlobalType(list[it]) },
                        itemContent = { PriceMatrixRuleItem(list, global, busy)(this, it) },
                    )
                }.also { item { PriceMatrixApplyAllContent(confirm, busy, rows) } } else {
                    item { PriceMatrixSearchContent(search, classic, applyingAll, confirm, busy, rows) }
                    // Matches name or code, ignoring case. For example, search "ab" keeps a row
                    // whose productCode is "XAB1".
                    val filtered = rows.value.filter {
                        it.sText("productName").contains(search.value, true) ||
                            it.sText("productCode").contains(search.value, true)
                    }
                    // The empty notice is added in place of rows, so a search with no matches
                    // still shows something under the search bar.
                    if (filtered.isEmpty()) item { PriceMatrixEmptyContent() }
                    items(
                        filtered.size,
                        key = { PriceMatrixFilteredKey(filtered[it]) },
                        contentType = { PriceMatrixFilteredType(filtered[it]) },
                    ) { index -> PriceMatrixFilteredItem(filtered, busy, editing, classic, staged, filtered[index]) }
                }
            } else Unit
        }
    }
}
