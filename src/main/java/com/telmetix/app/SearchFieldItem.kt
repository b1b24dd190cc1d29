/*
 * Lazy-list item with a single-line search field, read through searchOf and written through
 * setSearch, followed by an apply-to-all button that depends on classic. In classic mode the
 * button sets both applyingAll and confirm, as ApplyAllConfirmAction does. Otherwise it only sets
 * applyingAll, as ApplyAllOpenAction does.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

private class SearchFieldItem(
    private val search: MutableState<String>,
    private val classic: Boolean,
    private val applyingAll: MutableState<Boolean>,
    private val confirm: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val rows: MutableState<List<JsonObject>>,
) {
    @Composable
    operator fun invoke(item: androidx.compose.foundation.lazy.LazyItemScope) {
        androidx.compose.material3.OutlinedTextField(
            searchOf(search),
            { setSearch(search, it) },
            singleLine = true,
            label = { Text("Ürün ara") },
        )
        // Classic mode asks for confirmation before applying to all rows
        if (classic) {
            Button(
                { setApplyingAll(applyingAll, true); setConfirm(confirm, true) },
                enabled = !busyOf(busy) && rowsOf(rows).isNotEmpty(),
            ) { Text("Tümüne uygula") }
        } else {
            androidx.compose.material3.TextButton(
                { setApplyingAll(applyingAll, true) },
                enabled = !busyOf(busy),
            ) { Text("Tümüne uygula") }
        }
    }
}
