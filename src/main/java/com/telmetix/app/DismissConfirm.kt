/*
 * Callback that only passes false to setConfirm for the shared confirm flag.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class DismissConfirm(
    private val confirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setConfirm(confirm, false)
    }
}
