/*
 * Flow row content for one ticket showing its planned time, its status badge and a visit badge.
 * The visit badge is built from the ticket, the history list and the current visit.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class ServiceTicketDetailsRow(
    private val ticket: JsonObject,
    private val history: MutableState<List<JsonObject>>,
    private val current: MutableState<JsonObject?>
) : @Composable (FlowRowScope) -> Unit {
    @Composable
    override fun invoke(flowScope: FlowRowScope) {
        val planned = fieldText(ticket, "plannedAtUtc")
        // A missing or empty plannedAtUtc shows the Belirlenmedi placeholder; otherwise
        // displayDate formats the value.
        Text(
            text = if (planned.isEmpty()) "Plan: Belirlenmedi" else "Plan: ${displayDate(planned)}",
            style = MaterialTheme.typography.bodySmall
        )
        ServiceStatusBadge(fieldId(ticket, "status").toInt())
        // Reading history.value and current.value here recomposes the row when either state
        // changes.
        ServiceVisitBadge(ticket, history.value, current.value)
    }
}
