package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Offers a retry after an error, otherwise loads older sales.
internal class CashierHistoryRetryLabel(
    private val error: MutableState<String?>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The label depends on error alone; whether another page exists is not checked here.
        Text(if (error.value != null) "Tekrar dene" else "Daha eski sat\u0131\u015flar")
    }
}
