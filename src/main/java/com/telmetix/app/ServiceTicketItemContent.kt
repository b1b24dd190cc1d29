/*
 * Builds the content lambda for one lazy-list row that shows a service ticket, read from a Gson
 * JsonObject, inside a full-width card. With visitWorkflow set, ticket fields go into a labelled
 * VisitInformationGrid. Otherwise they are stacked as text lines with fallback wording, plus
 * either a deleted label or a status badge. Both layouts end with the same ServiceActionFlow,
 * built from the ticket and the caller's permissions.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

/**
 * The function returns a LazyItemScope lambda instead of drawing anything itself. The parameters
 * are captured, and the ticket is only read when the list runs the lambda.
 */
@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
internal fun ServiceTicketItemContent(
    visitWorkflow: Boolean,
    ticket: JsonObject,
    deleted: Boolean,
    status: Int,
    permissions: Set<String>
): @Composable LazyItemScope.() -> Unit = {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Surface)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (visitWorkflow) {
                Text("Müşteri ve iş bilgileri", color = Ink, fontWeight = FontWeight.Bold)
                // The device row falls back to assetCode only when nullableText gives null for
                // deviceName.
                VisitInformationGrid(
                    listOf(
                        "Müşteri" to nullableText(ticket, "customerName"),
                        "Cihaz" to (nullableText(ticket, "deviceName") ?: nullableText(ticket, "assetCode")),
                        "Marka" to nullableText(ticket, "deviceBrand"),
                        "Model" to nullableText(ticket, "deviceModel"),
                        "Seri numarası" to nullableText(ticket, "serialNumber"),
                        "Müşteri telefon numarası" to nullableText(ticket, "contactPhone"),
                        "Müşteri adresi" to nullableText(ticket, "serviceAddress"),
                        "İşin içeriği" to when (ticket.int("kind")) {
                            // Only kind codes 1 to 5 get a label. Any other value, or a missing
                            // one as ticket.int reports it, puts a null value into the grid.
                            1 -> "Tamir"
                            2 -> "Kurulum"
                            3 -> "Geri alım"
                            4 -> "Bakım"
                            5 -> "Yerinde kurulum"
                            else -> null
                        },
                        "İş detayı" to nullableText(ticket, "description")
                    )
                )
            } else {
                Text(ticket.text("customerName"), color = Ink, fontWeight = FontWeight.Bold)
                Text(ticket.text("code"), color = Muted)
                // Optional lines like this one are emitted only when the field yields a non-null
                // value, so the card height varies per ticket.
                nullableText(ticket, "deviceName")?.let { Text(it) }
                // Brand and model are joined with " · ". If only one is present, that one appears
                // alone. If both are null, the empty result fails takeIf and no line is drawn.
                listOfNotNull(
                    nullableText(ticket, "deviceBrand"),
                    nullableText(ticket, "deviceModel")
                ).joinToString(" · ").takeIf(String::isNotBlank)?.let { Text(it, color = Muted) }
                // The deleted flag takes precedence, so status is ignored for deleted tickets.
                if (deleted) Text("Silindi", fontWeight = FontWeight.Bold) else ServiceStatusBadge(status)
                nullableText(ticket, "assetCode")?.let { Text("Varlık: $it") }
                Text("Personel: ${nullableText(ticket, "personnelName") ?: "Atanmadı"}")
                Text("Müşteri telefon numarası: ${nullableText(ticket, "contactPhone") ?: "Belirtilmedi"}")
                Text("Servis adresi: ${nullableText(ticket, "serviceAddress") ?: "Belirtilmedi"}")
                // Serial number is the only field that is also dropped when it is blank, not just
                // when it is null.
                nullableText(ticket, "serialNumber")?.takeIf(String::isNotBlank)?.let {
                    Text("Seri numarası: $it")
                }
                Text(ticket.text("description"))
            }
            // The action flow is appended after either branch, so every card gets one.
            ServiceActionFlow(true, serviceActionContent(ticket, permissions))
        }
    }
}
