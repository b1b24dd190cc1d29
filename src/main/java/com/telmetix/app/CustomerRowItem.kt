/*
 * Shows the Cari detail row, filled by firstText from customerName and supplierName.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

@Composable
private fun CustomerRowItem(d: JsonObject) {
    DetailRow("Cari", firstText(d, "customerName", "supplierName"))
}
