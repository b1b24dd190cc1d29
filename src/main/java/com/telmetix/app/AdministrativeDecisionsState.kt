/*
 * Each helper reads or replaces the value of the one MutableState it is given, with no checks or
 * other effects, so code outside composition can share the screen's state through them.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

// The mobile decisions screen's state as its override (AdministrativeDecisionsSubmit) reads and writes it.
internal fun selectedValue(selected: MutableState<String?>): String? = selected.value

internal fun dataValue(data: MutableState<JsonObject?>): JsonObject? = data.value

internal fun submittingValue(submitting: MutableState<Boolean>): Boolean = submitting.value

internal fun setSubmitting(submitting: MutableState<Boolean>, value: Boolean) { submitting.value = value }

internal fun reasonValue(reason: MutableState<String>): String = reason.value

internal fun setReason(reason: MutableState<String>, value: String) { reason.value = value }

/**
 * Passing null clears the message.
 */
internal fun setMessage(message: MutableState<String?>, value: String?) { message.value = value }

/**
 * Passing null drops the loaded decision.
 */
internal fun setData(data: MutableState<JsonObject?>, value: JsonObject?) { data.value = value }
