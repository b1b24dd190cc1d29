/*
 * Records true in the shared three-state confirmation, marking the affirmative choice.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class BusinessConflictReviewConfirmTrue(
    private val confirm: MutableState<Boolean?>,
) : () -> Unit {
    override fun invoke() {
        confirm.value = true
    }
}
