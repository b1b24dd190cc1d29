package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

// Date edits are ignored while busy; an accepted change discards the current preview.
private class DateChanged(private val busy: MutableState<Boolean>, private val date: MutableState<String>, private val preview: MutableState<JsonObject?>) : (String) -> Unit { override fun invoke(p1: String) { if (!busy.value) { date.value = p1; preview.value = null } } }
