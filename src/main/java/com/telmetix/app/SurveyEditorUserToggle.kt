/*
 * Adds code to the users set when checked and removes it when not, and Set behaviour makes
 * repeated calls harmless.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class SurveyEditorUserToggle(
    private val code: Long,
    private val users: MutableState<Set<Long>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) = setEditorUsers(
        users,
        if (checked) getEditorUsers(users) + code else getEditorUsers(users) - code,
    )
}
