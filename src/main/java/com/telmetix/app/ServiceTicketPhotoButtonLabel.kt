/*
 * Chooses the save button's text from busy, showing the in-progress label while it is true and the
 * save label otherwise, and recomposes when busy flips.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ServiceTicketPhotoButtonLabel(
    private val busy: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(row: RowScope) {
        Text(if (busy.value) "Kaydediliyor…" else "Fotoğrafı kaydet")
    }
}
