/*
 * Stores the picked salesperson id; the editor's 0L option means no one is assigned.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesRouteEditorPersonChange(
    private val personDelegate: MutableState<Long>,
) : Function1<Long, Unit> {
    override fun invoke(p1: Long) {
        personDelegate.value = p1
    }
}
