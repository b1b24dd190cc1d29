/*
 * Picks the create-button label: the retry text only when a request is stored and no save is
 * running, otherwise the create text.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CashRegisterButtonText(
    private val requestState: MutableState<Pair<String, Map<String, Any?>>?>,
    private val savingState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            if (requestState.value != null && !savingState.value) "Aynı isteği tekrar dene" else "Kasayı oluştur"
        )
    }
}
