/*
 * Zero-argument action that passes true for the applyingAll flag and then for confirm through
 * their setters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ApplyAllConfirmAction(
    private val applyingAll: MutableState<Boolean>,
    private val confirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setApplyingAll(applyingAll, true)
        setConfirm(confirm, true)
    }
}
