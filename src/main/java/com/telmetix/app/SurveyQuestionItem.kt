/*
 * Draws the editor for one survey question in a lazy list: text, kind, required flag, choices,
 * move-up and delete. The draft shown is read by index from items, but every edit rebuilds the
 * list in the shared questions state. Each edit finds its target by key and copies only the
 * matching draft, so it stays correct after reordering or deletion.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment

class SurveyQuestionItem(
    private val items: List<SurveyQuestionDraft>,
    private val questions: MutableState<List<SurveyQuestionDraft>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items. The key captured here is what every callback below
        // matches on.
        val question = items.get(index)
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            OutlinedTextField(
                value = question.text,
                onValueChange = { value ->
                    questions.value = questions.value.map { if (it.key == question.key) it.copy(text = value) else it }
                },
                label = { Text("Soru") }
            )
            // Question kinds are numbered from 1 in list order.
            val kinds = surveyKinds.mapIndexed { kindIndex, kind -> (kindIndex + 1).toLong() to kind }
            // The chosen id comes back as Long and is stored with toInt, so type holds the 1-based
            // position in surveyKinds.
            SurveyChoice("Soru tipi", question.type.toLong(), kinds, { type ->
                questions.value = questions.value.map { if (it.key == question.key) it.copy(type = type.toInt()) else it }
            })
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                Checkbox(
                    checked = question.required,
                    onCheckedChange = { checked ->
                        questions.value = questions.value.map { if (it.key == question.key) it.copy(required = checked) else it }
                    }
                )
                Text("Zorunlu")
            }
            // Types 4 and up, which are the fourth kind onward, show a choices field. Switching
            // back to a lower type hides the text but keeps it, since only type is copied.
            if (question.type >= 4) {
                OutlinedTextField(
                    value = question.choicesText,
                    onValueChange = { value ->
                        questions.value = questions.value.map { if (it.key == question.key) it.copy(choicesText = value) else it }
                    },
                    label = { Text("Seçenekler") }
                )
            }
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                TextButton(
                    onClick = {
                        // Moves the question one place up.
                        val list = questions.value.toMutableList()
                        val position = list.indexOfFirst { it.key == question.key }
                        if (position > 0) {
                            list.add(position - 1, list.removeAt(position))
                            questions.value = list
                        }
                    },
                    enabled = ((questions.value.firstOrNull())
                        ?.key != question.key),
                    content = { Text("Yukarı") }
                )
                // Disabled when one question remains, so this button cannot empty the list.
                TextButton(
                    onClick = { questions.value = questions.value.filter { it.key != question.key } },
                    enabled = (questions.value.size > 1),
                    content = { Text("Sil") }
                )
            }
        }
    }
}
