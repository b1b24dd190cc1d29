/*
 * Turns the edited from and to values into the active query and counts a new revision.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * The whole query map is replaced, so any earlier period key is dropped.
 */
private class ApplyQueryAction(private val fromState: MutableState<String>, private val toState: MutableState<String>, private val queryState: MutableState<Map<String, String>>, private val revisionState: MutableIntState) : (() -> Unit) { override fun invoke() { queryState.value = mapOf("from" to fromState.value, "to" to toState.value); revisionState.intValue = revisionState.intValue + 1 } }
