/*
 * Forwards each text value it receives into the start state through setEditorStart.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class SurveyEditorStartChange(
    private val start: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) = setEditorStart(start, it)
}
