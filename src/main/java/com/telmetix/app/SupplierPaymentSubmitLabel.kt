/*
 * Shows button text in a row: "finalize the payment" when no existing record is given, otherwise
 * "save changes".
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

@Composable
private fun RowScope.SupplierPaymentSubmitLabel(
  existing: JsonObject?,
) {
  Text(if (existing == null) "Ödemeyi kesinleştir" else "Değişiklikleri kaydet")
}
