/*
 * Renders one asset's detail card from a JSON object: its name, serial number, whether it is in
 * the business's custody or owned by this customer, and any acquisition and assignment dates.
 * Action buttons appear only when the permission set holds the matching key. They never act
 * directly. They only write into the three MutableState holders the caller passes in, so the
 * caller decides what to open next: a transfer route, a removal confirmation or a service draft.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.design.KobiOutlinedButton
import com.telmetix.design.KobiTextButton
import java.time.OffsetDateTime
import java.time.ZoneId
import kotlin.Pair

@Composable
internal fun ColumnScope.CustomerDetailCardContent(
    json: JsonObject,
    id: Long,
    permissions: Set<String>,
    assetRouteState: MutableState<ServiceAssetRoute?>,
    assetToRemoveState: MutableState<JsonObject?>,
    serviceDraftState: MutableState<Pair<Long, Int>?>,
) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start, ) {
        Text(json.text("name"), fontWeight = FontWeight.Bold)
        val sn = json.text("serialNumber")
        Text("Seri: ${sn.ifBlank { "—" }}", color = Muted)
        // True only when custodyCustomerId is present, not JSON null and equal to id. A missing or
        // null field yields null == id, which is false, so the card then reads "customer-owned".
        val custody = json["custodyCustomerId"]?.takeIf { !it.isJsonNull }?.asLong == id
        Text(if (custody) "İşletme zimmeti" else "Müşteriye ait", color = Teal)
        json.text("acquiredOn").takeIf { it.isNotBlank() }?.let { Text("Alım tarihi: $it", color = Muted) }
        json.text("assignedAt").takeIf { it.isNotBlank() }?.let { assigned ->
            val display = runCatching {
                // Converts the parsed instant to an Istanbul calendar date, so a timestamp late in
                // the UTC day can show the next day. Any parse failure falls back to the raw
                // string.
                OffsetDateTime.parse(assigned)
                    .atZoneSameInstant(ZoneId.of("Europe/Istanbul"))
                    .toLocalDate()
                    .toString()
            }.getOrDefault(assigned)

            Text(
                "Atama tarihi: $display",
                color = Muted
            )
        }
        if (permissions.contains("Service.Assets.Edit")) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The route carries the asset id, and the second argument is always true here.
                KobiTextButton(onClick = { assetRouteState.value = ServiceAssetRoute(json.long("id"), true) }) { Text("Devret") }
                // Removal is offered only when this customer owns the asset. The whole JSON object
                // is stored so the confirmation step has every field.
                if (json.long("ownerCustomerId") == id) {
                    KobiTextButton(onClick = { assetToRemoveState.value = json }) { Text("Demirbaşlardan çıkar", color = MaterialTheme.colorScheme.error) }
                }
            }
        }
        if (permissions.contains("Service.Tickets.Create")) {
            // Custody is recomputed at click time and encoded as the draft type: 3 when custody
            // matches this customer, otherwise 1. The result is stored as the pair (assetId,
            // type).
            KobiOutlinedButton(onClick = {
                val assetId = json.long("id")
                val custodyCustomerId = json["custodyCustomerId"]?.takeIf { !it.isJsonNull }?.asLong
                val type = if (custodyCustomerId == id) 3 else 1
                serviceDraftState.value = assetId to type
            }) {
                // Uses the same custody test as the click handler, so "Geri alım planla" always
                // goes with type 3 and "Servis fişi" with type 1.
                val custodyCustomerId = json["custodyCustomerId"]?.takeIf { !it.isJsonNull }?.asLong
                Text(if (custodyCustomerId == id) "Geri alım planla" else "Servis fişi")
            }
        }
    }
}
