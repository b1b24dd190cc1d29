/*
 * Replaces the held question with a copy whose text is cut to its first 500 characters, through
 * replaceQuestionDraft.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class SurveyQuestionTextChange(
    private val question: SurveyQuestionDraft,
    private val questions: MutableState<List<SurveyQuestionDraft>>,
) : (String) -> Unit {
    override fun invoke(value: String) = replaceQuestionDraft(
        questions,
        question,
        question.copy(text = value.take(500)),
    )
}
