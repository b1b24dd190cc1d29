/*
 * Shows the pending sales heading with the list size, updating whenever the list state changes.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun PendingSalesTitle(pendingSales: MutableState<List<CashierPending>>) {
    Text("Bekleyen satışlar (${pendingSales.value.size})")
}
