/*
 * Supplies index-based lazy-list content that draws each matrix rule against the selected record's
 * base sales price and currency code.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.sDecimal
import com.telmetix.app.data.sText

/**
 * Each item must be a JsonObject, or the cast throws; the change handler is built from the shared
 * busy, rows, editing and rules state.
 */
private fun matrixRuleItem(
    items: List<Any?>,
    selected: JsonObject,
    busy: MutableState<Boolean>,
    rows: MutableState<List<JsonObject>>,
    editing: MutableState<Long>,
    rules: List<Any?>,
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    MatrixRule(items[i] as JsonObject, selected.sDecimal("baseSalesPrice"), selected.sText("currencyCode"), matrixRuleChange(busy, rows, editing, rules))
}
