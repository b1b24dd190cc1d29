package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Label of the cancel reason button; shows a prompt until a reason is chosen.
@Composable
internal fun RowScope.CancelReasonButtonLabel(reasonState: MutableState<String>) {
    // An empty reason means none is chosen, so the prompt shows instead.
    Text(reasonState.value.ifEmpty { "İptal nedeni seçin" })
}
