/*
 * Adds the cashier overflow menu items: a pending-sales entry, shown only when a pending sale
 * exists and none blocks, then history and logout entries, each closing the menu before acting.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.CashierMenuContent(
    dismiss: () -> Unit,
    pending: CashierPending?,
    blockingPending: CashierPending?,
    logout: () -> Unit,
    busy: MutableState<Boolean>,
    scanning: MutableState<Boolean>,
    rows: MutableState<List<CashierRow>>,
    pendingSales: MutableState<List<CashierPending>>,
    showPending: MutableState<Boolean>,
    showHistory: MutableState<Boolean>,
) {
    // Pending sales can only be reopened while nothing else is in progress
    if (pending != null && blockingPending == null) {
        // Enabled only when not busy, not scanning and with no rows. The label reads pendingSales,
        // so its count follows that list.
        DropdownMenuItem(
            onClick = remember(dismiss) {
                {
                    // The menu is dismissed before the dialog flag is set, and remember keyed on
                    // dismiss keeps one lambda while dismiss is unchanged.
                    dismiss()
                    showPending.value = true
                }
            },
            enabled = !busy.value && !scanning.value && rows.value.isEmpty(),
            text = { Text("Bekleyen satışlar (${pendingSales.value.size})") },
        )
    }
    DropdownMenuItem(
        onClick = remember(dismiss) {
            {
                dismiss()
                showHistory.value = true
            }
        },
        enabled = !busy.value,
        text = { Text("Geçmiş") },
    )
    // Keyed on both callbacks so a new logout yields a fresh lambda.
    DropdownMenuItem(
        onClick = remember(dismiss, logout) {
            {
                dismiss()
                logout()
            }
        },
        enabled = !busy.value,
        text = { Text("Çıkış") },
    )
}
