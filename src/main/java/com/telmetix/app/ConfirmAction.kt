/*
 * Sets the confirm flag to true through writeConfirm.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ConfirmAction(
    private val confirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = writeConfirm(confirm, true)
}
