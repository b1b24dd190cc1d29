/*
 * Shows a card for choosing a date range for the personnel payments report. Two date fields write
 * straight into the shared from and to states. A full-width button increments the shared refresh
 * counter. The counter changes on every press, so code reading it sees a new value even when the
 * dates are unchanged.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiButton

internal class PersonnelPaymentsReportItem(
    private val from: MutableState<String>,
    private val to: MutableState<String>,
    private val refresh: MutableState<Int>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Card(colors = CardDefaults.cardColors(containerColor = dashboardPanel, contentColor = salesWarmText)) {
            Column(
                Modifier.fillMaxWidth().padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The lambda replaces the state's value, so every reader of from recomposes with
                // the new date.
                DateField(from.value, "Başlangıç") { from.value = it }
                DateField(to.value, "Bitiş") { to.value = it }
                // Incrementing, rather than setting a fixed value, makes each press a distinct
                // change.
                KobiButton({ refresh.value++ }, Modifier.fillMaxWidth()) { PersonnelRefreshLabel() }
            }
        }
    }
}
