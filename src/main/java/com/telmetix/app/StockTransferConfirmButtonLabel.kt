/*
 * Renders row content for a button: one Text whose wording follows the shared saving flag.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class StockTransferConfirmButtonLabel(
    private val savingState: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Reading savingState.value here makes the label recompose whenever the flag changes.
        Text(text = (if (savingState.value) "İşleniyor" else "Kesinleştir"))
    }
}
