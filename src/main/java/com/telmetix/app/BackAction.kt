/*
 * Captures the starting route, close callback, nullable id and shared busy and route states as one
 * no-argument callback that forwards them all to back.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class BackAction(
    private val initial: SurveyManagementRoute,
    private val close: () -> Unit,
    private val id: Long?,
    private val busy: MutableState<Boolean>,
    private val route: MutableState<SurveyManagementRoute>
) : () -> Unit {
    override fun invoke() {
        back(initial, close, id, busy, route)
    }
}
