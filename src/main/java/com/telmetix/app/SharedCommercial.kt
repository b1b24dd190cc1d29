package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// State readers and writers the commercial handlers call (the campaign save and status actions, the
// campaign input's error sink, the contract status update).
internal fun setError(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setSelected(state: MutableState<Long?>, value: Long?) { state.value = value }
internal fun getRefresh(state: MutableIntState): Int = state.intValue
internal fun refreshCount(state: MutableIntState): Int = state.intValue
internal fun setRefreshCount(state: MutableIntState, value: Int) { state.intValue = value }
