/*
 * Appends one new empty SurveyQuestionDraft by assigning a new list to the observed state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class AddSurveyQuestion(
    private val questions: MutableState<List<SurveyQuestionDraft>>
) : () -> Unit {
    override fun invoke() {
        val state = questions
        state.value = state.value + SurveyQuestionDraft()
    }
}
