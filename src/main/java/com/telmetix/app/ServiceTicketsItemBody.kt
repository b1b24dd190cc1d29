/*
 * Lays out one service ticket JSON object as a padded column of texts: customer, code, a deleted
 * marker or status badge, assigned personnel, assets, created and planned dates in the given zone,
 * and a description of at most two lines. When a ticket lists more than one asset, a button writes
 * the full asset list into the shared assetDetails state for a caller to display.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiTextButton
import java.time.ZoneId
import java.time.format.DateTimeFormatter

internal class ServiceTicketsItemBody(
    private val ticket: com.google.gson.JsonObject,
    private val assetDetails: androidx.compose.runtime.MutableState<List<String>?>,
    private val serviceZone: ZoneId,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Column(
        Modifier
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(ticket.text("customerName"), color = Ink, fontWeight = FontWeight.Bold)
        Text(ticket.text("code"), style = MaterialTheme.typography.bodySmall, color = Muted)
        if (ticket.bool("isDeleted", false)) Text("Silindi")
        else ServiceStatusBadge(ticket.int("status"))
        Text(ticket.nullableText("personnelName") ?: "Atanmadı", color = Muted)
        // Each asset becomes its non-blank name, brand, model and serial fields joined by " · ".
        // For example, name "Pump", a blank brand and model "X2" give "Pump · X2". An asset with
        // every field blank gives an empty string.
        val assets = ticket.array("customerAssets").map {
            listOf("name", "brand", "model", "serialNumber")
                .map { key -> it.text(key) }
                .filter { value -> value.isNotBlank() }
                .joinToString(" · ")
        }
        if (assets.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text(assets.first(), Modifier.weight(1f), color = Ink)
                // Only the first asset is shown inline. With 3 assets the button reads "+2" and
                // stores all 3, including the first, in assetDetails.
                if (assets.size > 1) {
                    KobiTextButton(
                        onClick = { assetDetails.value = assets },
                    ) { Text("+${assets.size - 1} cihaz daha") }
                }
            }
        }
        val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")
        // When ticketDate yields null, the creation date shows a dash and the service date shows a
        // not-planned label instead.
        val created = ticketDate(serviceZone, ticket.text("createdAtUtc"))?.format(formatter) ?: "—"
        val planned = ticketDate(serviceZone, ticket.text("plannedAtUtc"))?.format(formatter) ?: "Planlanmamış"
        Text("Oluşturma tarihi: $created", style = MaterialTheme.typography.bodySmall, color = Muted)
        Text("Servis tarihi: $planned", style = MaterialTheme.typography.bodySmall, color = Muted)
        Text(ticket.text("description"), color = Muted, maxLines = 2)
        }
    }
}
