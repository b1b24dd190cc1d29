/*
 * Shows the reset-link button's text in a Row, switching to a sending label while the shared busy
 * flag is true.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class LoginPasswordRecoveryButtonLabel(
    private val busy: MutableState<Boolean>
) {

    @Composable
    operator fun RowScope.invoke() {
        Text(if (busy.value) "Gönderiliyor…" else "Bağlantı gönder")
    }
}
