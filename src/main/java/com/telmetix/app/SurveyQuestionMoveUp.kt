package com.telmetix.app

import androidx.compose.runtime.MutableState

class SurveyQuestionMoveUp(
    private val question: SurveyQuestionDraft,
    private val questions: MutableState<List<SurveyQuestionDraft>>,
) : () -> Unit {
    override fun invoke() {
        // indexOf matches by equals and returns the first match; a missing draft gives -1 and
        // changes nothing.
        val index = getEditorQuestions(questions).indexOf(question)
        // Swaps the question with the one above it; the first question stays in place.
        if (index > 0) questions.value = getEditorQuestions(questions)
            .toMutableList()
            .apply { add(index - 1, removeAt(index)) }
    }
}
