package com.telmetix.app

import androidx.compose.runtime.MutableIntState

/**
 * Save is decided by the errors map captured at construction, so rebuild this after validation
 * changes.
 */
private class UpsertFormSaveClick(
    private val errors: Map<String, String>,
    private val save: () -> Unit,
    private val attemptsState: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Every attempt is counted so field errors show; saving needs a valid form.
        upsertFormSetAttempts(attemptsState, upsertFormAttempts(attemptsState) + 1)
        if (errors.isEmpty()) {
            save()
        }
    }
}
