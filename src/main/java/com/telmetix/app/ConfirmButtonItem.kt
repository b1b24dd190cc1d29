/*
 * Lazy-list item that draws a button passing true to setConfirm when pressed. The button is
 * enabled only when busyOf reports false and rowsOf returns a non-empty list.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

private class ConfirmButtonItem(
    private val confirm: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val rows: MutableState<List<JsonObject>>,
) {
    @Composable
    operator fun invoke(item: androidx.compose.foundation.lazy.LazyItemScope) {
        Button(
            { setConfirm(confirm, true) },
            enabled = !busyOf(busy) && rowsOf(rows).isNotEmpty(),
        ) { Text("Kaydet") }
    }
}
