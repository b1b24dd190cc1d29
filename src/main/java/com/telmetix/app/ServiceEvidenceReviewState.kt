/*
 * Each helper reads or replaces the value of the state holder passed in, so the decide actions
 * work on the dialog's own holders. setConfirmation takes a nullable Boolean, so null is a third
 * value next to true and false.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.google.gson.JsonObject

// Accessors of the evidence review dialog's state, read and written by its decide actions.
internal fun signerValue(state: MutableState<String>): String = state.value
internal fun confirmedValue(state: MutableState<Boolean>): Boolean = state.value
/**
 * Returns the whole list of strokes, each being a list of points.
 */
internal fun strokesValue(state: MutableState<List<List<Offset>>>): List<List<Offset>> = state.value
internal fun reviewValue(state: MutableState<JsonObject?>): JsonObject? = state.value
internal fun setReview(state: MutableState<JsonObject?>, value: JsonObject?) { state.value = value }
internal fun setBusy(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setConfirmation(state: MutableState<Boolean?>, value: Boolean?) { state.value = value }
