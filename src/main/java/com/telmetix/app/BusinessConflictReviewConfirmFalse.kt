/*
 * Records false in the shared three-state confirmation, which the confirm action later clears to
 * null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class BusinessConflictReviewConfirmFalse(
    private val confirm: MutableState<Boolean?>,
) : () -> Unit {
    override fun invoke() {
        confirm.value = false
    }
}
