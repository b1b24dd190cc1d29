package com.telmetix.app

import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.sId

// Replaces the row whose payment type matches the changed one.
private fun replaceChangedRow(busy: MutableState<Boolean>, global: MutableState<List<JsonObject>>): (JsonObject) -> Unit = { changed ->
    if (!busy.value) {
        // Skipped while busy; replaces every matching row, and changes nothing when none match.
        global.value = global.value.map { if (it.sId("paymentType") == changed.sId("paymentType")) changed else it }
    }
}
