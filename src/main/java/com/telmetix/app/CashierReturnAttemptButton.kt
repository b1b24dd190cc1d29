/*
 * Renders a text button in a lazy list item that adds one to a shared attempt counter on each
 * click.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal class CashierReturnAttemptButton(
    private val attemptState: MutableIntState,
) {
    @Composable
    fun LazyItemScope.CashierReturnAttemptButton() {
        TextButton(
            onClick = { attemptState.intValue += 1 },
        ) { Text("Tekrar dene") }
    }
}
