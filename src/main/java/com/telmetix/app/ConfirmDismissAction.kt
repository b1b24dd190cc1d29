package com.telmetix.app

import androidx.compose.runtime.MutableState

// Tombol batal dialog: hanya menutup dialog tanpa mengirim impor.
internal class ConfirmDismissAction(private val confirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Only the flag is cleared. Nothing else is touched or sent.
        confirm.value = false
    }
}
