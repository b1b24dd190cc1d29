/*
 * Chooses the cancel button's text: saving takes priority, then a stored pending request (offered
 * as a retry), else the plain confirm label.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.VoucherCancelButtonLabel(
    saving: MutableState<Boolean>,
    pending: MutableState<Pair<String, Map<String, Any?>>?>,
) {
    Text(
        text = when {
            saving.value -> "İptal ediliyor…"
            pending.value != null -> "Aynı isteği tekrar dene"
            else -> "İptali onayla"
        },
    )
}
