/*
 * Forwards each text value it receives into the end state through setEditorEnd.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class SurveyEditorEndChange(
    private val end: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) = setEditorEnd(end, it)
}
