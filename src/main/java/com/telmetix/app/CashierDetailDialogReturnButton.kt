/*
 * Shows one list-item button labelled İade; a click only sets the shared showReturn flag to true.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class CashierDetailDialogReturnButton(
    private val showReturn: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The remember call is keyed on showReturn, so it keeps the same handler across
        // recompositions until a different state object comes in.
        CashierButton(
                            onClick = remember(showReturn) { CashierDetailDialogReturnOnClick(showReturn) },
                            content = { Text("İade") }
                        )
    }
}
