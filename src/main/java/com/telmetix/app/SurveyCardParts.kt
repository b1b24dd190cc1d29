package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

// The survey buttons of the visit's survey card (SurveyCardItem.kt).

/** Opens the survey's answer form. */
internal class SurveyOpenAction(private val survey: JsonObject, private val selected: MutableState<JsonObject?>) : () -> Unit {
    override fun invoke() { selected.value = survey }
}

/** The survey's name, marked when it is required or already answered. */
internal class SurveyButtonContent(private val survey: JsonObject, private val answered: Boolean, private val required: Boolean) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(sText(survey, "name") + (if (required) " · Zorunlu" else "") + (if (answered) " · Yanıtlandı" else ""))
    }
}
