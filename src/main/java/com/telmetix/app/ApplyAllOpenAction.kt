/*
 * Zero-argument action that only passes true for applyingAll to setApplyingAll.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ApplyAllOpenAction(
    private val applyingAll: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setApplyingAll(applyingAll, true)
    }
}
