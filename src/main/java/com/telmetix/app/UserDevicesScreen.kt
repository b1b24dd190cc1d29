/*
 * Shows a searchable, paged report of users' devices and logins for a date range, loaded from the
 * API. UserDevicesScreen keeps the editable filter fields apart from the submitted query map.
 * Pressing the load button or a paging button replaces that query, which restarts the
 * LaunchedEffect that fetches the report. Each returned row becomes a UserDeviceRow card, which
 * expands on tap to list that row's devices.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import kotlinx.coroutines.CancellationException
import java.time.LocalDate
import java.time.ZoneId

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserDevicesScreen(initial: Map<String, String>, back: () -> Unit) {
    // The base URL and scope are captured at composition and key the report state and the effect,
    // so a change to either clears the old result and fetches again.
    val scopedBaseURL = ApiProvider.baseURL
    val scopeToken = ApiProvider.currentScope
    // Today's date is taken in the Europe/Istanbul zone as an ISO string such as 2024-05-01, and
    // it is the default start date.
    val today = LocalDate.now(ZoneId.of("Europe/Istanbul")).toString()
    var from by remember(initial) { mutableStateOf(initial["from"] ?: today) }
    // With no initial values, both ends of the range default to today.
    var to by remember(initial) { mutableStateOf(initial["to"] ?: from) }
    var search by remember(initial) { mutableStateOf(initial["search"] ?: "") }
    // Only the submitted query drives fetching, so editing the fields does nothing until the
    // button is pressed.
    var query by remember(initial) { mutableStateOf(initial) }
    var report by remember(scopedBaseURL, scopeToken) { mutableStateOf<JsonObject?>(null) }
    var reportError by remember(scopedBaseURL, scopeToken) { mutableStateOf<String?>(null) }
    // Starts true because the effect runs on first composition.
    var loading by remember { mutableStateOf(true) }
    // Bumping this restarts the effect even when the rebuilt query equals the current one, since
    // an equal map key alone would not trigger a reload.
    var revision by remember { mutableIntStateOf(0) }

    LaunchedEffect(scopedBaseURL, scopeToken, query, revision) {
        report = null
        reportError = null
        loading = true
        try {
            val result = ApiProvider.api.userDeviceHistory(query)
            // A result is dropped if the provider's base URL or scope changed while the request
            // was in flight.
            if (scopedBaseURL == ApiProvider.baseURL && scopeToken == ApiProvider.currentScope) {
                report = result
            }
        } catch (cancellation: CancellationException) {
            // Cancellation is rethrown so that a superseded request ends quietly instead of
            // showing an error.
            throw cancellation
        } catch (expected: Exception) {
            // Any other failure becomes error text shown above the results.
            reportError = expected.userMessage("Kullanıcı cihazları yüklenemedi.")
        } finally {
            loading = false
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Kullanıcı Cihazları") },
                navigationIcon = { TextButton(onClick = back) { Text("Geri") } },
            )
        },
    ) { inset ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(inset),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                DateField(from, "Başlangıç") { from = it }
                DateField(to, "Bitiş") { to = it }
                OutlinedTextField(
                    search,
                    { search = it.take(100) },
                    Modifier.fillMaxWidth(),
                    label = { Text("Kullanıcı, e-posta veya cihaz") },
                    singleLine = true,
                )
                // Submitting builds a new map without a page entry and trims the search text. The
                // button stays disabled while a load runs.
                Button(
                    { query = mapOf("from" to from, "to" to to, "search" to search.trim()); revision++ },
                    enabled = !loading,
                ) {
                    Text("Cihazları Yükle")
                }
            }
            if (loading) item { CircularProgressIndicator() }
            reportError?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
            report?.let { result ->
                val rows = result.sRows("rows")
                if (rows.isEmpty()) {
                    item { Text("Uygun giriş kaydı yok.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                }
                // Item keys join date and userId, so each row in a page needs a distinct pair.
                items(rows, key = { "${it.sText("date")}:${it.sId("userId")}" }) { row ->
                    UserDeviceRow(row)
                }
                item {
                    // Paging adds or overwrites the page entry in the current query. For example,
                    // on page 3, Önceki sets page to "2", and the effect clears the report and
                    // loads that page.
                    val page = result.sId("page")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Önceki appears only after page 1, and Sonraki appears only when the
                        // response sets hasMore.
                        if (page > 1L) {
                            TextButton({ query = query + ("page" to (page - 1L).toString()) }) { Text("Önceki") }
                        }
                        Text("Sayfa $page", Modifier.padding(vertical = 12.dp))
                        if (result.sBool("hasMore")) {
                            TextButton({ query = query + ("page" to (page + 1L).toString()) }) { Text("Sonraki") }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders one report row as a card that toggles its device list when tapped. Expansion state is
 * remembered per item and starts collapsed.
 */
@Composable
private fun UserDeviceRow(row: JsonObject) {
    val devices = row.sRows("devices")
    var expanded by remember { mutableStateOf(false) }
    Card(Modifier.fillMaxWidth().clickable { expanded = !expanded }) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(row.sText("fullName"), style = MaterialTheme.typography.titleMedium)
            Text(row.sText("email"))
            // The login total sums loginCount over all of the row's devices. For example, devices
            // with 3 and 2 logins show 5.
            Text(
                "${row.sText("date")} · ${devices.size} cihaz · ${devices.sumOf { it.sId("loginCount") }} giriş",
            )
            // The earliest and latest times are picked by comparing the strings as text. With no
            // devices both are null, and the range line is skipped.
            val first = devices.minOfOrNull { it.sText("firstLoginAtUtc") }
            val last = devices.maxOfOrNull { it.sText("lastLoginAtUtc") }
            if (first != null && last != null) {
                Text(
                    "${formatBranchLocationTime(first)} – ${formatBranchLocationTime(last)}",
                )
            }
            if (expanded) {
                devices.forEach { device ->
                    HorizontalDivider()
                    // Any platform value other than "ios" or "android", including an empty one, is
                    // shown as Web.
                    val platform = when (device.sText("platform")) {
                        "ios" -> "iOS / iPadOS"
                        "android" -> "Android"
                        else -> "Web"
                    }
                    Text("$platform · ${device.sText("deviceKey")}")
                    Text(device.sText("description"))
                    // A blank appBuild is shown as a dash.
                    Text(
                        "Sürüm ${device.sText("appBuild").ifBlank { "—" }} · ${device.sId("loginCount")} giriş",
                    )
                    Text(
                        "${formatBranchLocationTime(device.sText("firstLoginAtUtc"))} – ${formatBranchLocationTime(device.sText("lastLoginAtUtc"))}",
                    )
                }
            }
        }
    }
}
