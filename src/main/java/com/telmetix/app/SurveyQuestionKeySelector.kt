/*
 * Maps each question draft to its key property, which it returns as Any.
 */
package com.telmetix.app

object SurveyQuestionKeySelector : (SurveyQuestionDraft) -> Any {
    override fun invoke(it: SurveyQuestionDraft): Any = it.key
}
