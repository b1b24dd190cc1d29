/*
 * Forwards each Boolean it receives into the held bounded state through setEditorBounded.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class SurveyEditorBoundedToggle(
    private val bounded: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) = setEditorBounded(bounded, it)
}
