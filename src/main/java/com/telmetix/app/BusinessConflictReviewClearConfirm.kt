/*
 * Resets the shared confirmation state to null, so no choice stays pending.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class BusinessConflictReviewClearConfirm(
    private val confirm: MutableState<Boolean?>,
) : () -> Unit {
    override fun invoke() {
        confirm.value = null
    }
}
