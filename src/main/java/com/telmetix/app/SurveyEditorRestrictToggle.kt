/*
 * Forwards each Boolean it receives into the held restrict state through setEditorRestrict.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class SurveyEditorRestrictToggle(
    private val restrict: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) = setEditorRestrict(restrict, it)
}
