/*
 * Replaces the held question with a copy that holds the new position, narrowed from Long to Int by
 * toInt.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class SurveyQuestionPositionChange(
    private val question: SurveyQuestionDraft,
    private val questions: MutableState<List<SurveyQuestionDraft>>,
) : (Long) -> Unit {
    override fun invoke(it: Long) = replaceQuestionDraft(
        questions,
        question,
        question.copy(position = it.toInt()),
    )
}
