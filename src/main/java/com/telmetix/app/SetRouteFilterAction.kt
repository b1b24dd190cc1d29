/*
 * Stores each chosen route filter id in shared state, replacing any earlier one.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SetRouteFilterAction(
    private val routeFilter: MutableState<Long?>
) : (Long) -> Unit {
    override fun invoke(l: Long) {
        routeFilter.value = l
    }
}
