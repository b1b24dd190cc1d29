package com.telmetix.app

import androidx.compose.runtime.MutableState

// Marks the form as saving.
internal class SetSavingAction(private val saving: MutableState<Boolean>) : Function0<Unit> {

    /**
     * Only sets the flag; nothing here ever clears it.
     */
    override fun invoke() {
        saving.value = true
    }
}
