/*
 * Starts sharing by setting the shared sharing flag to true and nothing else.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class AccountStatementShareAction(
    private val sharing: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        sharing.value = true
    }
}
