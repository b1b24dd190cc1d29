/*
 * Renders the survey editor's closing controls: one button appends a question draft and another
 * saves the whole survey. Both work on the same question state, and both are disabled while busy
 * is true.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject

@Composable
internal fun LazyItemScope.SurveyEditorFooterItem(
    questions: MutableState<List<SurveyQuestionDraft>>,
    busy: Boolean,
    save: (Map<String, Any?>, String?) -> Unit,
    survey: JsonObject?,
    name: MutableState<String>,
    route: MutableLongState,
    start: MutableState<String>,
    bounded: MutableState<Boolean>,
    end: MutableState<String>,
    active: MutableState<Boolean>,
    stage: MutableIntState,
    required: MutableState<Boolean>,
    users: MutableState<Set<Long>>,
    restrict: MutableState<Boolean>,
    excel: MutableState<String>
) {
    // The add handler is remembered per question state, so recomposition reuses it. Adding is
    // enabled only below 50 drafts, so going from 49 to 50 is the last add allowed.
    TextButton(
        onClick = remember(questions) { AddSurveyQuestion(questions = questions) },
        enabled = questions.value.size < 50 && !busy,
        content = { Text("Soru ekle") }
    )
    // Saving needs a non-blank name, at least one selected user type and non-blank text in every
    // question. An empty question list passes the all check.
    Button(
        onClick = SaveSurveyAction(
            save,
            survey,
            name,
            route,
            start,
            bounded,
            end,
            active,
            stage,
            required,
            users,
            restrict,
            questions,
            excel
        ),
        enabled = !busy && name.value.isNotBlank() &&
            users.value.isNotEmpty() &&
            questions.value.all { it.text.isNotBlank() },
        content = { Text("Anketi kaydet") }
    )
}
