/*
 * Replaces the shared route with a form route built without any id.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ShowFormAction(
    private val route: MutableState<SurveyManagementRoute>
) : () -> Unit {
    override fun invoke() {
        route.value = SurveyManagementRoute("form")
    }
}
