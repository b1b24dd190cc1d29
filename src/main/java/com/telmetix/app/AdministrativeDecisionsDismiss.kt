/*
 * A no-argument action that passes the shared confirm state and false to setConfirm.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class AdministrativeDecisionsDismiss(
    private val confirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() { setConfirm(confirm, false) }
}
