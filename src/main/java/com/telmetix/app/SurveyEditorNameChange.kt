/*
 * Stores edited name text through setEditorName after cutting it to its first 160 characters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class SurveyEditorNameChange(
    private val name: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) = setEditorName(name, it.take(160))
}
