/*
 * Stores note edits in shared state, cut to the first 500 characters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class AccountVoucherNoteListener(private val note: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        note.value = value.take(500)
    }
}
