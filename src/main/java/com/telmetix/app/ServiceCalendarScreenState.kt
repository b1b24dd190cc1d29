/*
 * Each function here only reads or writes the value of the Compose state holder it is given, so
 * the screen and its filter actions share the same holders instead of copies. writeRefresh stores
 * the number it is given and does not add to it, so any increment must be computed by the caller.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Accessors of the service calendar's filter state (ServiceCalendarScreen), used by its filter actions.
internal fun readDate(state: MutableState<String>): String = state.value
internal fun readPerson(state: MutableState<String>): String = state.value
internal fun readRefresh(state: MutableIntState): Int = state.intValue
internal fun writeRefresh(state: MutableIntState, value: Int) { state.intValue = value }
internal fun writeFilter(state: MutableState<ServiceCalendarRoute>, value: ServiceCalendarRoute) { state.value = value }
internal fun writeMode(state: MutableState<String>, value: String) { state.value = value }
internal fun writePerson(state: MutableState<String>, value: String) { state.value = value }
internal fun readMode(state: MutableState<String>): String = state.value
