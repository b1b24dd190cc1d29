package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import com.telmetix.design.KobiButton

@Composable
fun VisitSurveyForm(
  survey: JsonObject,
  already: Boolean,
  back: () -> Unit,
  submit: suspend (JsonArray) -> Unit,
) {
  // State is keyed on survey, so opening a different survey starts with empty answers.
  val values = remember(survey) { mutableStateOf<Map<String, String>>(emptyMap()) }
  val choices = remember(survey) { mutableStateOf<Map<String, Set<String>>>(emptyMap()) }
  val error = remember(survey) { mutableStateOf<String?>(null) }
  val saving = remember(survey) { mutableStateOf(false) }
  val scope = rememberCoroutineScope()
  SalesFieldPage(sText(survey, "name"), back) {
    Column(
      modifier = Modifier
        .weight(1f)
        .verticalScroll(rememberScrollState())
        .padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      if (already) Text("Bu ziyaret i\u00e7in anket yan\u0131tland\u0131 veya g\u00f6nderim bekliyor.")
      sRows(survey, "questions").forEach { question ->
        val key = sText(question, "key")
        Text(
          "${sText(question, "text")}${if (sBool(question, "required")) " *" else ""}",
          style = MaterialTheme.typography.titleSmall,
        )
        // Question types: 3 = yes/no, 4 = single choice, 5 = multiple choice, anything else is free text (2 = numeric).
        when (sId(question, "type")) {
          // Changes are ignored once the survey is already answered.
          3L -> SalesChoice("Yan\u0131t", values.value[key].orEmpty(), listOf("" to "Se\u00e7in", "true" to "Evet", "false" to "Hay\u0131r")) { if (!already) values.value = values.value + (key to it) }
          // The leading empty option means nothing is preselected; a question without a choices
          // array shows only that option.
          4L -> SalesChoice("Yan\u0131t", values.value[key].orEmpty(), listOf("" to "Se\u00e7in").plus(question.getAsJsonArray("choices")?.map { it.asString to it.asString }.orEmpty())) { if (!already) values.value = values.value + (key to it) }
          // A question without a choices array renders no checkboxes and submits an empty values
          // array.
          5L -> question.getAsJsonArray("choices")?.forEach { item ->
            val choice = item.asString
            Row(verticalAlignment = Alignment.CenterVertically) {
              Checkbox(choices.value[key].orEmpty().contains(choice), {
                val selected = choices.value[key].orEmpty()
                // Ticking adds the choice and unticking removes it; the Set keeps repeated ticks
                // from duplicating it.
                choices.value = choices.value + (key to if (it) selected + choice else selected - choice)
              }, enabled = !already)
              Text(choice)
            }
          }
          else -> OutlinedTextField(
            values.value[key].orEmpty(),
            { values.value = values.value + (key to it) },
            Modifier.fillMaxWidth(),
            enabled = !already,
            label = { Text(if (sId(question, "type") == 2L) "Sayı" else "Yanıt") },
            keyboardOptions = KeyboardOptions(keyboardType = if (sId(question, "type") == 2L) KeyboardType.Decimal else KeyboardType.Text),
          )
        }
      }
      error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
      KobiButton({
        error.value = null
        // The answers are checked and built by SalesSurveyAnswers; a refused answer keeps the form open with its message.
        SurveySubmitClick(scope, saving, submit, survey, back, values, choices, error)()
      }, Modifier.testTag("sales.visit.survey.save"), enabled = !already && !saving.value) {
        Text("Cevabı gönder")
      }
    }
  }
}
