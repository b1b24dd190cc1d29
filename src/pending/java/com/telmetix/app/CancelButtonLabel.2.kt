package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CancelButtonLabel(
    private val linkedFamily: String?,
    private val cancelTogetherState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(buttonScope: RowScope) {
        // The joint label needs both a linked family and the toggle on. Without a family the
        // toggle has no effect.
        Text(
            text = if (
                linkedFamily != null &&
                cancelTogetherState.value
            ) "Birlikte iptal et" else "İptal et",
        )
    }

}
