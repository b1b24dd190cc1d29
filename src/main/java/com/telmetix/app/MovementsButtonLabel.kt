/*
 * Button label whose text follows the shared showMovements flag. It reads the state's value while
 * composing, so flipping the flag recomposes the text.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MovementsButtonLabel(
    private val showMovements: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (showMovements.value) "Stok bakiyelerini göster" else "Son stok hareketlerini göster")
    }
}
