/*
 * Shows one button per survey with a completed or required suffix, and a survey page whose
 * submitted answers are queued in the sales field store. Both call surveyAnswered with the same
 * data, commands and visit id, so button state and the form's answered flag agree. The page reads
 * scope and baseURL once, when it composes, and checks them again on submit. That way answers are
 * only enqueued against the session and server that opened the form. The private helpers only get
 * or set a MutableState value.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.SalesFieldStore
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sObject
import com.telmetix.app.data.sText
import com.telmetix.design.KobiOutlinedButton

private fun readRefundText147(state: MutableState<String>): String = state.value

private fun readRefundText141(state: MutableState<String>): String = state.value
private fun readRefundText144(state: MutableState<String>): String = state.value
private fun readRefundText150(state: MutableState<String>): String = state.value
private fun readRefundFlag153(state: MutableState<Boolean>): Boolean = state.value

private fun writeRefundFlag154(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Composable
fun SalesSurveyButtons(
    surveys: List<JsonObject>,
    data: JsonObject,
    commands: List<JsonObject>,
    visit: String,
    open: (JsonObject) -> Unit,
) {
    surveys.forEach { survey ->
        val answered = surveyAnswered(survey, data, commands, visit)
        val required = sBool(sObject(survey, "target"), "required")
        // Answered is tested first, so a required survey that is already answered shows " ·
        // Tamamlandı" instead of " · Zorunlu".
        val status = when { answered -> " · Tamamlandı"; required -> " · Zorunlu"; else -> "" }
        KobiOutlinedButton({ open(survey) }, Modifier.fillMaxWidth(), !answered) { Text(sText(survey,"name")+status) }
    }
}

@Composable
fun SalesVisitSurveyPage(
    customer: JsonObject,
    survey: JsonObject,
    data: JsonObject,
    commands: List<JsonObject>,
    permissions: Set<String>,
    back: () -> Unit,
    changed: () -> Unit,
) {
    // Without a current scope the page renders nothing at all.
    val scope = ApiProvider.currentScope ?: return
    val baseURL = ApiProvider.baseURL
    // With no active visit this yields an empty string, so the form still opens but the check on
    // submit throws IllegalStateException.
    val visit = SalesFieldStore.activeVisit(baseURL, scope, permissions)?.let { sText(it, "startOperationId") }.orEmpty()
    VisitSurveyForm(survey, surveyAnswered(survey, data, commands, visit), back) { answers ->
        // Only enqueue while the visit is open and the session and server have not changed
        check(visit.isNotEmpty() && ApiProvider.currentScope == scope && ApiProvider.baseURL == baseURL)
        SalesFieldStore.enqueueSurvey(baseURL, scope, permissions, customer, survey, answers)
        // Runs only after enqueueSurvey returns without throwing, so the caller refreshes only
        // after answers are queued.
        changed()
    }
}
