package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

internal class CancelButtonLabel(private val cancelling: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading cancelling here makes the label recompose to the in-progress text while a cancel
        // runs.
        Text(
            text = if (cancelling.value) "İptal ediliyor..." else "Belgeyi iptal et",
            fontWeight = FontWeight.Bold,
        )
    }
}
