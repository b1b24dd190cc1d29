/*
 * Builds a titled card with one action button per visible survey, each wired to a SurveyOpenAction
 * holding that survey and the shared selected-survey state. The button content comes from
 * SurveyButtonContent, which is told whether the survey is answered and whether its target marks
 * it required. Buttons are disabled for answered surveys and for every survey while busy or
 * finishing.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

internal class SurveyCardItem(
    private val visibleSurveys: List<JsonObject>,
    private val answeredSurveyIds: List<Long>,
    private val selectedServiceSurvey: MutableState<JsonObject?>,
    private val busy: MutableState<Boolean>,
    private val finishing: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Anketler", style = MaterialTheme.typography.titleMedium)
                visibleSurveys.forEach { survey ->
                    val surveyId = long(survey, "id")
                    // Membership is checked by value with a linear scan of answeredSurveyIds.
                    val answered = surveyId in answeredSurveyIds
                    // A missing or non-object target yields null, which makes required false
                    // below.
                    val target = survey.get("target")?.takeIf { it.isJsonObject }?.asJsonObject
                    // Comparing with true treats a null or absent required flag as not required.
                    val required = target?.get("required")?.asBoolean == true
                    FieldActionButton(
                        SurveyOpenAction(survey, selectedServiceSurvey),
                        enabled = !answered && !busy.value && !finishing.value,
                        content = { SurveyButtonContent(survey, answered, required)(this) }
                    )
                }
            }
        }
    }

}
