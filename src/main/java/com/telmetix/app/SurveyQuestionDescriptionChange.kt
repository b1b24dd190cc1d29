/*
 * Replaces the held question in the list with a copy whose description is cut to 5000 characters,
 * through replaceQuestionDraft.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class SurveyQuestionDescriptionChange(
    private val question: SurveyQuestionDraft,
    private val questions: MutableState<List<SurveyQuestionDraft>>,
) : (String) -> Unit {
    override fun invoke(value: String) = replaceQuestionDraft(
        questions,
        question,
        question.copy(description = value.take(5000)),
    )
}
