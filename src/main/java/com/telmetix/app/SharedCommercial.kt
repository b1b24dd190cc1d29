package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

/*
 * Shared names the commercial screens use and main lacks. branchFlag is the admin area's reader
 * (BranchTradesScreen.kt, still pending here), copied in its own form; one copy goes when both meet.
 */

fun JsonObject.branchFlag(key: String): Boolean = sText(key) == "true"

// State readers and writers the commercial handlers call (the campaign save and status actions, the
// campaign input's error sink, the contract status update).
internal fun setError(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setSelected(state: MutableState<Long?>, value: Long?) { state.value = value }
internal fun getRefresh(state: MutableIntState): Int = state.intValue
internal fun refreshCount(state: MutableIntState): Int = state.intValue
internal fun setRefreshCount(state: MutableIntState, value: Int) { state.intValue = value }
