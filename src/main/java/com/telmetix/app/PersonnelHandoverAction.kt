/*
 * Callback that sets the shared action state to "handover" when invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class PersonnelHandoverAction(private val action: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        action.value = "handover"
    }
}
