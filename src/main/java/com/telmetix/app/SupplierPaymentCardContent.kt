/*
 * Renders one supplier payment, held as a JsonObject, as a card: supplier and amount, payment
 * number and date, allocated and unallocated amounts, a status badge, then action buttons. Edit
 * and cancel do not act on their own; they write the row into MutableState holders owned by the
 * caller, who handles what follows. A cancelled row disables sharing and hides edit and cancel
 * whatever the permission flags say.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Cancel
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.design.KobiTextButton

@Composable
internal fun ColumnScope.SupplierPaymentCardContent(
  row: JsonObject,
  cancelled: Boolean,
  canEdit: Boolean,
  canCancel: Boolean,
  context: Context,
  editTarget: MutableState<JsonObject?>,
  cancelReason: MutableState<String>,
  cancelTarget: MutableState<JsonObject?>
) {
  Column(Modifier.padding(15.dp), Arrangement.spacedBy(6.dp)) {
    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
      Text("${text(row, "supplierCode")} · ${text(row, "supplierName")}", color = Ink, fontWeight = FontWeight.Bold)
      // The amount turns Muted when cancelled, so a cancelled payment reads as inactive next to
      // live ones.
      Text(money(text(row, "amountTry"), "TRY"), color = if (cancelled) Muted else Teal, fontWeight = FontWeight.Black)
    }
    Text("${text(row, "paymentNumber")} · ${text(row, "paymentDate")}", color = Muted, style = MaterialTheme.typography.bodySmall)
    Text("Dağıtılan: ${text(row, "allocatedTry")} TRY · Dağıtılmayan: ${text(row, "unallocatedTry")} TRY", color = Muted, style = MaterialTheme.typography.labelSmall)
    // A syncState field in the row wins over the derived label; without it, cancelled gives
    // "İptal" and anything else "Kesinleşmiş".
    StatusBadge(cancelled, if (row.has("syncState")) text(row, "syncState") else if (cancelled) "İptal" else "Kesinleşmiş")
    // Share stays visible but disabled for cancelled rows, and its label says why instead of the
    // button vanishing.
    KobiTextButton(onClick = ShareReceipt(row, context), enabled = !cancelled) {
      Icon(Icons.Rounded.Share, null)
      Spacer(Modifier.width(6.dp))
      Text(if (cancelled) "İptal edilmiş ödeme paylaşılamaz" else "WhatsApp / paylaş")
    }
    if (canEdit && !cancelled) KobiTextButton(onClick = { editTarget.value = row }) { Icon(Icons.Rounded.Edit, ""); Spacer(Modifier.width(6.dp)); Text("Düzenle") }
    // The reason is cleared before the target is set, so text from an earlier cancellation does
    // not carry over.
    if (canCancel && !cancelled) KobiTextButton(onClick = { cancelReason.value = ""; cancelTarget.value = row }) { Icon(Icons.Rounded.Cancel, ""); Spacer(Modifier.width(6.dp)); Text("İptal") }
  }
}
