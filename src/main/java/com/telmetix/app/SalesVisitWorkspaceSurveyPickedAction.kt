/*
 * Stores the picked survey in selectedSurvey, replacing any earlier pick; it behaves the same as
 * the panel variant.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class SalesVisitWorkspaceSurveyPickedAction(
    private val selectedSurvey: MutableState<JsonObject?>,
) : (JsonObject) -> Unit {
    override fun invoke(it: JsonObject) {
        selectedSurvey.value = it
    }

}
