/*
 * Mirrors the LinkedIn checkbox's checked value into the shared boolean state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class LinkedInToggleAction(
    private val linkedIn: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        linkedIn.value = checked
    }
}
