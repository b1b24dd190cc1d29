/*
 * Replaces the held question in the list with a copy whose required flag matches the new checked
 * value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class SurveyQuestionRequiredChange(
    private val question: SurveyQuestionDraft,
    private val questions: MutableState<List<SurveyQuestionDraft>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) = replaceQuestionDraft(
        questions,
        question,
        question.copy(required = checked),
    )
}
