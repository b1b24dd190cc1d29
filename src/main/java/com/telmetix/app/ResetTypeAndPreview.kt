package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

// Selecting another import type discards the current preview.
private class ResetTypeAndPreview(private val id: Int, private val type: MutableIntState, private val preview: MutableState<JsonObject?>) : () -> Unit { override fun invoke() { type.intValue = id; preview.value = null } }
