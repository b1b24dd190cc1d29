/*
 * Renders one service calendar entry as a lazy-list item, showing its code, customer, status,
 * schedule, contact, device, address and description, followed by action buttons. The buttons do
 * no work themselves: each writes to state owned by the caller. The record button puts the entry's
 * id into ticket, and the correct, plan and cancel buttons put a CalendarEdit value into editor.
 * Which of the edit buttons appear depends on the entry's canCorrect and canPlan flags.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.telmetix.app.data.ServiceCalendarEntry

internal class ServiceCalendarEntryItem(
    private val row: ServiceCalendarEntry,
    private val ticket: MutableState<Long?>,
    private val editor: MutableState<CalendarEdit?>,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Text(
            text = "${row.code} · ${row.customerName}",
            style = MaterialTheme.typography.titleLarge,
        )
        Text("${row.status} · ${row.kind}")
        // A null date or time becomes empty text, so an unscheduled entry shows only spaces before
        // the separator, and a null personnel name shows the fixed fallback label.
        Text(
            "${row.date ?: ""} ${row.time ?: ""} · ${row.personnelName ?: "Atanmadı"}",
        )
        Text("Telefon · ${row.contactPhone ?: "—"}")
        // Null codes are dropped before joining, so asset "A1" with no serial gives "A1", and with
        // neither the blank result falls back to a dash.
        Text(
            "Cihaz / seri numarası · " +
                listOfNotNull(row.assetCode, row.serialNumber)
                    .joinToString(" · ")
                    .ifBlank { "—" },
        )
        Text("Müşteri adresi · ${row.serviceAddress ?: "—"}")
        Text(row.description)
        // A route order of zero or below hides the route line entirely.
        if (row.routeOrder > 0) {
            Text("Rota sırası · ${row.routeOrder}")
        }
        // The handler is remembered per ticket state and row, so it is rebuilt only when either of
        // them changes.
        TextButton(onClick = remember(ticket, row) { ServiceCalendarTicketAction(row, ticket) }) {
            Text("Servis kaydı")
        }
        // Button and OutlinedButton are the app's own controls from SalesControls.kt
        if (row.canCorrect) {
            // Only editor is a key here because these handlers never read the row.
            OutlinedButton(onClick = remember(editor) { ServiceCalendarCorrectAction(editor) }) {
                Text("Düzelt")
            }
        }
        // Plan and cancel are shown together, and both are gated by the single canPlan flag.
        if (row.canPlan) {
            Button(onClick = remember(editor) { ServiceCalendarPlanAction(editor) }) {
                Text("Planla")
            }
            OutlinedButton(onClick = remember(editor) { ServiceCalendarCancelAction(editor) }) {
                Text("İptal")
            }
        }
    }
}
