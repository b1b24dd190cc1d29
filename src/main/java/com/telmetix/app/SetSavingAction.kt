package com.telmetix.app

import androidx.compose.runtime.MutableState

// Marks the dialog as saving.
internal class SetSavingAction(
    private val saving: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Only ever sets true; nothing in this class clears it back.
     */
    override fun invoke() {
        saving.value = true
    }
}
