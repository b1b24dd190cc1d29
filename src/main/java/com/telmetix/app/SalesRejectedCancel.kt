/*
 * Dismisses the abandon confirmation by clearing its flag, without contacting the store.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesRejectedCancel(
    private val confirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirm.value = false
    }
}
