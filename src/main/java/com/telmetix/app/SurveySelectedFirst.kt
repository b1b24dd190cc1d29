/*
 * Selection callback that stores the chosen survey object in shared state, replacing any previous
 * selection.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

/**
 * A null value in the state means no survey is selected yet.
 */
private class SurveySelectedFirst(
    private val selectedSurveyState: MutableState<JsonObject?>,
) : (JsonObject) -> Unit {
        override fun invoke(it: JsonObject) {
            selectedSurveyState.value = it
        }
    }
