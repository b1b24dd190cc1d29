/*
 * Setters that open or close the status menu and set the status filter value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

fun setStatusMenu(statusMenu: MutableState<Boolean>, open: Boolean) {
    statusMenu.value = open
}

fun setStatusFilter(statusFilter: MutableState<String>, value: String) {
    statusFilter.value = value
}
