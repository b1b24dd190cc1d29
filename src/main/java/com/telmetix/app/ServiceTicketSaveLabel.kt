/*
 * Save button label that switches to the in-progress text while the shared busy state is true.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class ServiceTicketSaveLabel(private val busy: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: RowScope) = SaveActionLabel(if (busy.value) "Kaydediliyor…" else "Kaydet")
}
