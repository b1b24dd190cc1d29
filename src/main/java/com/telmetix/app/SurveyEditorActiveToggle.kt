/*
 * Forwards each Boolean it receives into the held active state through setEditorActive.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class SurveyEditorActiveToggle(
    private val active: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) = setEditorActive(active, it)
}
