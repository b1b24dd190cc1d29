/*
 * Picks the confirm button text from the cancel flag and from whether a preview total is already
 * held.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.math.BigDecimal

// Label of the change-sale dialog's confirm button.
@Composable
internal fun RowScope.CashierChangeSaleConfirmLabel(
    cancelling: Boolean,
    totalState: MutableState<BigDecimal?>,
) {
    // A null total means the preview has not been computed yet.
    Text(if (cancelling) "Satışı iptal et" else if (totalState.value == null) "Yeni toplamı hesapla" else "Düzeltmeyi kaydet")
}
