/*
 * Replaces the shared route with a responses route that carries the captured id, which may be
 * null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ShowResponsesAction(
    private val id: Long?,
    private val route: MutableState<SurveyManagementRoute>
) : () -> Unit {
    override fun invoke() {
        route.value = SurveyManagementRoute("responses", id)
    }
}
