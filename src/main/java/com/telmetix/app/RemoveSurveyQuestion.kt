/*
 * Removes a draft from the observed question list by building a new filtered list, so state
 * readers see a fresh value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class RemoveSurveyQuestion(
    private val questions: MutableState<List<SurveyQuestionDraft>>,
    private val question: SurveyQuestionDraft
) : () -> Unit {
    override fun invoke() {
        val state = questions
        val iterable = state.value
        val draft = question
        val collection = ArrayList<SurveyQuestionDraft>()
        for (o in iterable) {
            // Matching is by key, so every draft sharing that key is dropped.
            if (o.key != draft.key) {
                collection.add(o)
            }
        }
        state.value = collection
    }
}
