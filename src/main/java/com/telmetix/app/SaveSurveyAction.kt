/*
 * Builds the survey save payload from the editor's state holders and passes it, with an optional
 * Excel customer list, to the supplied save callback. Every state is read when the action runs, so
 * the payload reflects the latest edits rather than values captured at construction.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

internal class SaveSurveyAction(
    private val save: (Map<String, Any?>, String?) -> Unit,
    private val survey: JsonObject?,
    private val name: MutableState<String>,
    private val route: MutableLongState,
    private val start: MutableState<String>,
    private val bounded: MutableState<Boolean>,
    private val end: MutableState<String>,
    private val active: MutableState<Boolean>,
    private val stage: MutableIntState,
    private val required: MutableState<Boolean>,
    private val users: MutableState<Set<Long>>,
    private val restrict: MutableState<Boolean>,
    private val questions: MutableState<List<SurveyQuestionDraft>>,
    private val excel: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val save = save
        // A route id of zero or less is sent as null; for example 0 becomes null while 12 stays
        // 12.
        val routeId = route.longValue
        // With no survey JsonObject, id and rowVersion are null. The end date is null unless
        // bounded is set, and a blank end then falls back to the start date. The name is trimmed.
        save(
            mapOf(
                "id" to (survey?.sId("id")),
                "rowVersion" to (survey?.sText("rowVersion")),
                "name" to name.value.trim(),
                "routeId" to routeId.takeIf { it > 0L },
                "startDate" to start.value,
                "endDate" to end.value
                    .takeIf { bounded.value }
                    ?.ifBlank { start.value },
                "isActive" to active.value,
                "stage" to stage.intValue,
                "required" to required.value,
                "userTypes" to users.value.toList(),
                "restrictCustomers" to restrict.value,
                "questions" to questions.value
            ),
            // The Excel customer list is only sent when customers are restricted
            excel.value.takeIf { restrict.value }
        )
    }
}
