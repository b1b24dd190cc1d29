/*
 * Builds a single lazy-list item holding one save button whose label and click action both depend
 * on the classic flag.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

/**
 * The button is disabled while busy is true, and the label lambda runs inside the button's row
 * scope.
 */
private fun recordButtonItem(
    classic: Boolean,
    selected: JsonObject,
    staged: MutableState<Set<Long>>,
    editing: MutableState<Long>,
    confirm: MutableState<Boolean>,
    busy: MutableState<Boolean>,
): @Composable LazyItemScope.() -> Unit = {
    Button(recordButtonClick(classic, selected, staged, editing, confirm), enabled = !busy.value) { recordButtonLabel(classic)() }
}
