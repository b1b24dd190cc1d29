/*
 * Supplies row-scoped composable content with a "Yenile" text button whose click adds one to the
 * shared refresh counter, so code reading that state can react.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

private class RefreshButtonContent(private val refresh: MutableIntState) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // remember keeps one action across recompositions, bound to the refresh state seen on
        // first composition.
        TextButton(onClick = remember { RefreshIncrementAction(refresh) }) { Text("Yenile") }
    }
}
