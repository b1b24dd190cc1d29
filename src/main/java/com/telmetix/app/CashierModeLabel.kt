/*
 * Renders a heading whose wording depends on whether the observed usage mode is Offline, for use
 * inside a lazy list item.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.telmetix.app.data.MobileUsageMode

internal class CashierModeLabel(private val mode: State<MobileUsageMode?>) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // A null mode, or any mode other than Offline, gets the second text.
        Text(
            if (mode.value == MobileUsageMode.Offline) "Veri gönderimi bekliyor" else "Satış sonucu bekleniyor",
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
