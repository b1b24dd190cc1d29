/*
 * Shows a titled card of label and value rows, and hands a visit record for the current session to
 * SalesFieldStore.enqueueFinance. The card needs no state. saveVisit reads ApiProvider's scope and
 * base URL on each call, so a scope must be set before it runs.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.SalesFieldStore

@Composable
fun SalesInfoCard(title: String, fields: List<Pair<String, String>>) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                title,
                style = MaterialTheme.typography.titleMedium
            )
            fields.forEach { (label, value) ->
                Column {
                    Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    // A blank value, such as "" or "  ", is shown as a dash, so a label never sits
                    // over an empty row.
                    Text(value.ifBlank { "—" })
                }
            }
        }
    }
}

fun saveVisit(
    customer: JsonObject,
    permissions: Set<String>,
    kind: String,
    fields: JsonObject
): String {
    // If no scope is set, checkNotNull throws IllegalStateException here, before anything reaches
    // SalesFieldStore.
    val currentScope: MobileSessionScope = checkNotNull(ApiProvider.currentScope)
    return SalesFieldStore.enqueueFinance(ApiProvider.baseURL, currentScope, permissions, customer, kind, fields)
}
