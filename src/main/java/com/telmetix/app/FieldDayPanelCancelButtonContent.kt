package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class FieldDayPanelCancelButtonContent(
    private val cachedFallback: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // When cachedFallback holds true, the saved-plan text
        // replaces the cancel icon.
        if (cachedFallback.value) Text("Kayıtlı planla devam et") else CancelIcon()
    }
}
