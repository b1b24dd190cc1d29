package com.telmetix.app

import androidx.compose.runtime.MutableState

// Accessors of the period and search filter state, used by the period buttons and the search action.
internal fun setFilters(state: MutableState<Map<String, String>>, value: Map<String, String>) { state.value = value }
internal fun fromValue(state: MutableState<String>): String = state.value
internal fun toValue(state: MutableState<String>): String = state.value
internal fun setFrom(state: MutableState<String>, value: String) { state.value = value }
internal fun setTo(state: MutableState<String>, value: String) { state.value = value }
internal fun busyValue(state: MutableState<Boolean>): Boolean = state.value
