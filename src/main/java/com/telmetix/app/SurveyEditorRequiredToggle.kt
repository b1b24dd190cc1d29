/*
 * Forwards each Boolean it receives into the held required state through setEditorRequired.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class SurveyEditorRequiredToggle(
    private val required: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) = setEditorRequired(required, it)
}
