/*
 * Wraps single Compose state cells for the sales visit screens behind named read and write
 * functions, so screen code reaches document, workspace, sale, return, collection, refund, survey
 * and finance values through one call each. Every writer assigns the given value straight into the
 * cell it receives, and every reader returns the cell's current value, with no checks or
 * conversion. Int cells go through intValue rather than value, which keeps counts unboxed. No
 * state is held here; each call acts only on the cell passed in.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.gson.JsonObject
import com.telmetix.app.data.FieldModuleFeatures
import com.telmetix.app.data.MobileUsageMode

// Small top-level helpers that read and write Compose state cells used by the sales visit screens.

private fun readDocumentFlag(state: MutableState<Boolean>): Boolean = state.value

/**
 * Assigning the value goes through the Compose snapshot system, so composables that read this cell
 * can recompose; the helper adds nothing beyond that assignment.
 */
internal fun writeDocumentFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readDocumentText(state: MutableState<String>): String = state.value

internal fun writeDocumentText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readDocumentToggle(state: MutableState<Boolean>): Boolean = state.value

internal fun writeDocumentToggle(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun writeDocumentJson(state: MutableState<JsonObject>, value: JsonObject) {
    state.value = value
}

private fun readDocumentTitle(state: MutableState<String>): String = state.value

/**
 * Takes a read-only State, so the mode can be read here but not changed.
 */
internal fun readDocumentMode(state: State<MobileUsageMode>): MobileUsageMode = state.value

/**
 * intValue reads and writes the primitive Int directly, so a count such as 3 is stored without
 * boxing.
 */
internal fun writeDocumentCount(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun readDocumentCount(state: MutableIntState): Int = state.intValue

/**
 * Unlike writeDocumentJson, this cell is nullable, so passing null clears the workspace object.
 */
internal fun writeWorkspaceJson(state: MutableState<JsonObject?>, value: JsonObject?) {
    state.value = value
}

internal fun writeWorkspaceCode(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun writeWorkspaceLabel(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun writeWorkspaceText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readWorkspaceFeatures(state: State<FieldModuleFeatures>): FieldModuleFeatures =
    state.value

/**
 * Null is accepted here and stored as is, which empties the note cell.
 */
internal fun writeDocumentNote(state: MutableState<String?>, value: String?) {
    state.value = value
}

internal fun writeSaleCode(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun writeSaleLabel(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun writeSaleCount(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun writeSaleQuantity(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun writeSaleText(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * The given map is stored as is; because a read-only Map offers no in-place edits, changing the
 * sale map means passing a whole new map.
 */
internal fun writeSaleMap(state: MutableState<Map<Long, String>>, value: Map<Long, String>) {
    state.value = value
}

internal fun writeSaleRemark(state: MutableState<String>, value: String) {
    state.value = value
}
internal fun writeReturnText(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun writeReturnMap(state: MutableState<Map<Long, String>>, value: Map<Long, String>) {
    state.value = value
}

internal fun writeReturnNote(state: MutableState<String>, value: String) {
    state.value = value
}
internal fun writeCollectionCode(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun writeCollectionCount(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun writeCollectionText(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun writeCollectionNote(state: MutableState<String>, value: String) {
    state.value = value
}
internal fun writeReturnCode(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun writeReturnLabel(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun writeRefundText(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun writeRefundNote(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun writeRefundCode(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun writeRefundLabel(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun writeSurveyAnswers(
    state: MutableState<Map<String, String>>,
    value: Map<String, String>,
) {
    state.value = value
}

/**
 * Each key maps to a set of chosen values, so one entry can hold several choices, such as two
 * selected options under one key.
 */
internal fun writeSurveyChoices(
    state: MutableState<Map<String, Set<String>>>,
    value: Map<String, Set<String>>,
) {
    state.value = value
}

/**
 * The cell accepts null, but this writer takes a non-null String, so it can set text but never
 * clear it to null; writeFinanceText works the same way.
 */
internal fun writeSurveyText(state: MutableState<String?>, value: String) {
    state.value = value
}

internal fun writeFinanceText(state: MutableState<String?>, value: String) {
    state.value = value
}

/**
 * The Long total is read through a read-only State and returned unchanged.
 */
private fun readVisitDocumentsTotal(state: State<Long>): Long = state.value

private fun readFieldDayTotal(state: State<Long>): Long = state.value

internal fun writeDocumentsText(state: MutableState<String>, value: String) { state.value = value }


internal fun readDocumentEnabled(state: MutableState<Boolean>): Boolean = state.value

internal fun writeDocumentEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Returns the object reference the cell currently holds.
 */
internal fun readDocumentJson(state: MutableState<JsonObject>): JsonObject = state.value
