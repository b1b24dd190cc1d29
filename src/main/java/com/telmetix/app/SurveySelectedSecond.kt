/*
 * Stores the tapped survey object as the selected survey, overwriting whatever was selected
 * before.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private class SurveySelectedSecond(
    private val selectedSurveyState: MutableState<JsonObject?>,
) : (JsonObject) -> Unit {
        override fun invoke(it: JsonObject) {
            selectedSurveyState.value = it
        }
    }
