/*
 * Change handler that stores the new filter text in the given state as it is, with no trimming or
 * length limit.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesRouteEditorFilterChange(
    private val filterDelegate: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        filterDelegate.value = p1
    }
}
