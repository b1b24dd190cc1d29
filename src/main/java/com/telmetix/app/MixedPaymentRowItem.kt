/*
 * Renders the toggle that switches the invoice form into mixed payment mode. Turning it on seeds
 * one draft only when mixedRows is empty, and turning it off just clears the flag, so rows already
 * entered survive toggling off and on again. The toggle is disabled while saveRequested is set or
 * pendingWrite holds a value, so the mode cannot change while a save or write is pending.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal class MixedPaymentRowItem(
    private val mixed: MutableState<Boolean>,
    private val paymentMethod: MutableState<Int>,
    private val mixedRows: MutableState<List<InvoicePaymentDraft>>,
    private val saveRequested: MutableState<Boolean>,
    private val pendingWrite: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Row(
            Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            KobiToggle(
                mixed.value,
                remember(mixed, paymentMethod, mixedRows) {
                    { enabled: Boolean ->
                        mixed.value = enabled
                        // Switching to mixed payment starts with one row using the current method.
                        if (enabled && mixedRows.value.isEmpty()) {
                            mixedRows.value = listOf(InvoicePaymentDraft(paymentMethod = paymentMethod.value ?: 4))
                        }
                    }
                },
                enabled = !saveRequested.value && pendingWrite.value == null,
            )
            Text("Karma ödeme")
        }
    }
}
