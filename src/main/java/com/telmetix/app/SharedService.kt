package com.telmetix.app

import androidx.compose.runtime.MutableState

// Shared names the service files (and others) call: list screens' state accessors and the
// extension form of requiredLabel.
internal fun queryValue(state: MutableState<String>): String = state.value
internal fun refreshValue(state: MutableState<Int>): Int = state.value
internal fun setRefresh(state: MutableState<Int>, value: Int) { state.value = value }
fun String.requiredLabel(required: Boolean = true) = requiredLabel(this, required)

/** The rows whose fields hold every term of the filter's query. */
fun <T> RecordListFilterState.filter(rows: List<T>, fields: (T) -> List<String>): List<T> = rows.filter { recordMatches(query, *fields(it).toTypedArray()) }
