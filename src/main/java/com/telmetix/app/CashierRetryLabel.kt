/*
 * Renders button text picked from the observed usage mode: the first wording only when mode is
 * Offline, otherwise the second, including when mode is null; the RowScope argument is never read.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.telmetix.app.data.MobileUsageMode

internal class CashierRetryLabel(private val mode: State<MobileUsageMode?>) {
    @Composable
    operator fun invoke(cashierButton: RowScope) {
        Text(if (mode.value == MobileUsageMode.Offline) "Veri gönder" else "Aynı işlemi yeniden gönder")
    }
}
