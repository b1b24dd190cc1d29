/*
 * Row content for a button whose text follows the shared saving flag.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MarketOrderDetailButtonLabel(
    private val saving: MutableState<Boolean>,
) : (@Composable (RowScope) -> Unit) {
    @Composable
    override fun invoke(p1: RowScope) {
        // Reading the state here recomposes the label whenever saving flips.
        Text(if (saving.value) "Kaydediliyor…" else "Onayla")
    }
}
