/*
 * Stores the picked survey in selectedSurvey, replacing any earlier pick; it behaves the same as
 * SalesVisitWorkspaceSurveyPickedAction.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class SalesVisitWorkspaceSurveyPickedFromPanelAction(
    private val selectedSurvey: MutableState<JsonObject?>,
) : (JsonObject) -> Unit {
    override fun invoke(it: JsonObject) {
        selectedSurvey.value = it
    }

}
