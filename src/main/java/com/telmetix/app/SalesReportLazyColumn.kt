/*
 * Fills a LazyColumn with the sales report screen. From top to bottom it shows two date fields, a
 * fetch button, a search field, an optional summary of applied filters, an optional error banner,
 * an optional totals card, and one card per row. It keeps no state of its own. Each input writes
 * straight into the MutableState objects it receives, and the screen that owns them reacts to
 * those changes. Which optional items appear depends on the state values read when invoke runs.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

/**
 * Because it implements Function1<LazyListScope, Unit>, an instance can be passed where LazyColumn
 * expects its content lambda.
 */
internal class SalesReportLazyColumn(private val rows: List<JsonObject>, private val fromDelegate: MutableState<String>, private val toDelegate: MutableState<String>, private val refreshDelegate: MutableState<Int>, private val queryDelegate: MutableState<String>, private val appliedDelegate: MutableState<Map<String, String>?>, private val errorDelegate: MutableState<String?>, private val reportDelegate: MutableState<JsonObject?>, private val canProfit: Boolean, private val selectedDelegate: MutableState<Long?>) : Function1<LazyListScope, Unit> {
   override fun invoke(scope: LazyListScope) {
      scope.item {
         Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
               value = fromDelegate.value,
               onValueChange = { fromDelegate.value = it },
               modifier = Modifier.weight(1f),
               singleLine = true,
               label = { Text("Başlangıç") },
            )
            OutlinedTextField(
               value = toDelegate.value,
               onValueChange = { toDelegate.value = it },
               modifier = Modifier.weight(1f),
               singleLine = true,
               label = { Text("Bitiş") },
            )
         }
      }
      scope.item {
         // Bumping the counter makes the screen reload the report.
         Button(onClick = { refreshDelegate.value = refreshDelegate.value + 1 }, modifier = Modifier.fillMaxWidth()) {
            Text("Raporu getir")
         }
      }
      scope.item {
         OutlinedTextField(
            value = queryDelegate.value,
            onValueChange = { queryDelegate.value = it },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            label = { Text("Ara") },
         )
      }
      // The map is shown as "key: value" pairs joined by " | ", so two entries render as "a: 1 |
      // b: 2". The map is taken as it is, with no sorting.
      val applied = appliedDelegate.value
      if (applied != null) {
         scope.item {
            Text(applied.entries.joinToString(" | ") { "${it.key}: ${it.value}" }, style = MaterialTheme.typography.bodySmall)
         }
      }

      val error = errorDelegate.value
      if (error != null) {
         scope.item {
            ErrorBanner(error)
         }
      }

      val report = reportDelegate.value
      if (report != null) {
         // When profit is not allowed, the card gets an empty subtitle instead of the profit line.
         val showProfit = canProfit
         scope.item {
            ReportTotalCard(
               "Toplam satış",
               money(text(report, "totalSalesTry"), "TRY"),
               if (showProfit) "Kâr ${money(text(report, "totalProfitTry"), "TRY")}" else "",
            )
         }
      }

      // Keys come from the object's identity, not its content. A newly parsed list with equal data
      // therefore gets fresh keys, and its items are composed anew.
      scope.items(
         rows.size,
         key = { index -> System.identityHashCode(rows[index]) },
         itemContent = SalesReportItemContent(rows, selectedDelegate, canProfit),
      )
   }
}
