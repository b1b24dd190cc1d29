/*
 * Draws one record row per index as a ListItem, taking the headline and supporting text from the
 * row and using a tap handler built from the row and the editing state.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.google.gson.JsonObject

/**
 * Taps are ignored while busy is true, and any item that is not a JsonObject makes the cast throw.
 */
private fun recordRowContent(
    items: List<Any?>,
    busy: MutableState<Boolean>,
    editing: MutableState<Long>,
    classic: Boolean,
    staged: MutableState<Set<Long>>,
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val row = items[i] as JsonObject
    ListItem(
        headlineContent = editRowHeadline(row),
        modifier = Modifier.clickable(enabled = !busy.value, onClick = editRowClick(row, editing)),
        supportingContent = editRowSupporting(row, classic, staged),
    )
}
