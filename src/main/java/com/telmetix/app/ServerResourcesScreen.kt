/*
 * Shows a screen of server resource usage and per-tenant SQL metrics, with a tenant picker. Two
 * LaunchedEffect blocks fetch the data on the IO dispatcher while the screen is RESUMED. They
 * write into state holders keyed on the API base URL and session scope, so switching either one
 * starts from empty state. Each response is applied only if isCurrent still matches the live
 * ApiProvider values. Picking a tenant writes selectedTenant, which restarts the SQL query.
 * ResourcePercent draws the clamped percentage rows for CPU, memory and disk.
 */
package com.telmetix.app

import android.content.Context
import android.text.format.Formatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import kotlin.coroutines.cancellation.CancellationException
import kotlin.text.toLongOrNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Sunucu ve tenant kaynak durumu — sorgular RESUMED yaşam döngüsünde çalışır; arka plandaki/döndürmeyle
// yok edilen bir composition yanıtı eski tenant veya eski sunucu için UI'a taşımaz.
@OptIn(ExperimentalMaterial3Api::class)
@Composable fun ServerResourcesScreen(initialTenant: Long?, back: () -> Unit) {
    // These are read once per composition and then used as effect keys and as the values that
    // isCurrent compares against when a response arrives.
    val scope = ApiProvider.currentScope; val base = ApiProvider.baseURL
    val owner = LocalLifecycleOwner.current
    val context = LocalContext.current
    // Keying on base and scope gives each server/session pair fresh holders, so data from an
    // earlier server is never rendered after a switch.
    val server = remember(base, scope) { mutableStateOf<JsonObject?>(null) }
    val sql = remember(base, scope) { mutableStateOf<JsonObject?>(null) }
    val tenantRows = remember(base, scope) { mutableStateOf(listOf<JsonObject>()) }
    // initialTenant is also a key, so a new argument from the caller replaces any tenant the user
    // picked.
    val selectedTenant = remember(initialTenant, base, scope) { mutableStateOf(initialTenant) }
    val expanded = remember { mutableStateOf(false) }
    val serverRetry = remember { mutableIntStateOf(0) }
    val serverError = remember(base, scope) { mutableStateOf<String?>(null) }
    val sqlError = remember(base, scope) { mutableStateOf<String?>(null) }

    // Compares the scope and base captured when the request began with the live ApiProvider
    // values; a mismatch means the response belongs to an older session and is dropped.
    fun isCurrent(requestScope: MobileSessionScope, requestBase: String) =
        requestScope == ApiProvider.currentScope && requestBase == ApiProvider.baseURL

    // Non-numeric or empty input yields a dash instead of throwing, e.g. "abc" gives "—", while a
    // numeric string is sized by the platform formatter using the current context.
    fun formatBytes(raw: String): String = raw.toLongOrNull()?.let {
        Formatter.formatFileSize(context, it)
    } ?: "—"

    // serverRetry is a key, so each refresh tap cancels and restarts this effect;
    // repeatOnLifecycle also refetches every time the screen returns to RESUMED.
    LaunchedEffect(owner, base, scope, serverRetry.intValue) {
        owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            try {
                val response = withContext(Dispatchers.IO) { ApiProvider.api.serverResources().unwrapData() }
                // A cancellation is rethrown above rather than caught below, so leaving RESUMED or
                // a key change never shows the error text.
                if (isCurrent(scope, base)) { server.value = response.obj("server"); serverError.value = null }
            } catch (e: CancellationException) { throw e }
            catch (_: Exception) { if (isCurrent(scope, base)) { server.value = null; serverError.value = "Sunucu kaynakları alınamadı." } }
        }
    }
    // The refresh action bumps only serverRetry, so this query reruns on resume, on tenant change,
    // or on a base/scope change.
    LaunchedEffect(owner, base, scope, selectedTenant.value) {
        // Clearing before the fetch keeps the previous tenant's metrics off screen while the new
        // request is in flight.
        sql.value = null; sqlError.value = null
        owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            try {
                // A null selection sends null, letting the server decide which tenant to report.
                val response = withContext(Dispatchers.IO) { ApiProvider.api.sqlMetrics(selectedTenant.value?.toString()).unwrapData() }
                if (isCurrent(scope, base)) {
                    sql.value = response.obj("sql")
                    tenantRows.value = response.array("tenants")
                    val responseTenant = response.long("selectedTenantId")
                    // When the server names another tenant, it is written back and the effect
                    // restarts with it. For example, a null selection answered with
                    // selectedTenantId 7 becomes 7; the SQL block clears and is then requested
                    // again for "7".
                    if (responseTenant != null && responseTenant != selectedTenant.value) selectedTenant.value = responseTenant
                    sqlError.value = null
                }
            } catch (e: CancellationException) { throw e }
            catch (_: Exception) { if (isCurrent(scope, base)) { sql.value = null; sqlError.value = "SQL kaynakları alınamadı." } }
        }
    }

    // Refresh only increments serverRetry; the counter's value itself is unused beyond being an
    // effect key.
    Scaffold(topBar = { TopAppBar(title = { Text("Kaynaklar") }, navigationIcon = { IconButton(onClick = back) { Icon(Icons.Default.ArrowBack, "Geri") } }, actions = { IconButton(onClick = { serverRetry.intValue += 1 }) { Icon(Icons.Default.Refresh, "Yenile") } }) }) { pad ->
        LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item { Text("Sunucu", fontWeight = FontWeight.Bold); if (serverError.value != null) Text(serverError.value!!, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 8.dp)) }
            // The server rows appear only after a successful fetch; after a failure the value is
            // null, so only the error text shows.
            if (server.value != null) { val s = server.value!!; item { Text("Uptime: ${Fmt.duration(s.long("uptimeSeconds"))}") }
                item { ResourcePercent("CPU", s.text("cpuPercent")) }
                item { ResourcePercent("Bellek", s.text("memoryPercent")) }
                // Only the disk row passes disk = true, which enables the high-usage warning in
                // ResourcePercent.
                item { ResourcePercent("Disk", s.text("diskPercent"), disk = true); Text("${formatBytes(s.text("diskUsedBytes"))} / ${formatBytes(s.text("diskTotalBytes"))}") }
            }
            if (sqlError.value != null) { item { Text(sqlError.value!!, color = MaterialTheme.colorScheme.error) } }
            // Distinguishes a loaded SQL block with no tenant list from a failed request, which is
            // reported above instead.
            if (sql.value != null && tenantRows.value.isEmpty()) { item { Text("Tenant başına SQL kaynak verisi dönmedi.", color = MaterialTheme.colorScheme.error) } }
            if (tenantRows.value.isNotEmpty()) {
                item { ExposedDropdownMenuBox(expanded = expanded.value, onExpandedChange = { expanded.value = it }) {
                    // The field text falls back in turn to the matching row's name, then the raw
                    // selected id, then the literal "Tenant".
                    OutlinedTextField(value = tenantRows.value.find { it.long("tenantId") == selectedTenant.value }?.text("name") ?: selectedTenant.value?.toString() ?: "Tenant", onValueChange = {}, readOnly = true, label = { Text("Tenant") }, trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded.value) }, modifier = Modifier.menuAnchor().fillMaxWidth())
                    // Choosing a row writes selectedTenant, which is a key of the SQL effect and
                    // triggers a fresh request for that tenant.
                    DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) { tenantRows.value.forEach { row -> DropdownMenuItem(text = { Text(row.text("name") ?: row.text("companyCode") ?: row.long("tenantId").toString()) }, onClick = { selectedTenant.value = row.long("tenantId"); expanded.value = false }) } }
                } }
            }
            if (sql.value != null) { val q = sql.value!!
                item { Text("SQL Kaynakları · SQL ${q.text("sqlReachability")}", fontWeight = FontWeight.Bold) }
                item { Text("Kaydedici: ${q.text("recorderState")} · Örnek: ${q.text("sampleTimestamp") ?: "—"}") }
                item { if (q.bool("diskFull")) Text("SQL disk kapasitesi %85 alt limitinde.", color = MaterialTheme.colorScheme.error) else Text("SQL disk doluluğu alt limitin altında.") }
                // A zero bandwidth is treated as missing. For example, appToServerMb 0 with
                // serverToSqlMb 12.5 shows 12.5 on both sides, because the client value falls back
                // to the server→SQL figure.
                item { val boundedWidth = q.doubleOrNull("serverToSqlMb")?.takeIf { it != 0.0 }; val boundedApp = q.doubleOrNull("appToServerMb")?.takeIf { it != 0.0 } ?: boundedWidth; Text("Genişlik: istemci→sunucu ${Fmt.compact(boundedApp)} Mb · sunucu→SQL ${Fmt.compact(boundedWidth)} Mb") }
                item { Text("Disk: ${Fmt.compact(q.doubleOrNull("diskTotalMb"))} Mb toplam · ${Fmt.compact(q.doubleOrNull("diskFreeMb"))} Mb boş") }
                item { Text("Bellek: ${Fmt.compact(q.doubleOrNull("memoryPagesMb"))} Mb kullanım · ${Fmt.compact(q.doubleOrNull("targetPagesMb"))} Mb hedef") }
                // Invoice counts are shown as week/month/total, with each missing count shown as
                // 0.
                items(q.array("tenantBreakdown")) { tenant -> Text("${tenant.text("displayName")}: ${tenant.int("invoicesWeek") ?: 0}/${tenant.int("invoicesMonth") ?: 0}/${tenant.int("invoicesTotal") ?: 0} · ${if (tenant.bool("createInvoiceEligible") == true) "Fatura izinli" else "Fatura izni yok"}") }
            }
        }
    }
}

/**
 * Parses the percentage, clamps it to 0–100, and draws a bar only when parsing succeeds. For
 * example, "97.6" shows "%97", a bar at 0.976, and, for disk, the error-colored warning since it
 * is at least 90. "150" becomes 100, and unparsable text shows the unavailable label with no bar.
 */
@Composable internal fun ResourcePercent(label: String, raw: String, disk: Boolean = false) {
    val value = raw.toFloatOrNull()?.coerceIn(0f, 100f)
    Text("$label · ${value?.let { "%${it.toInt()}" } ?: "Ölçüm kullanılamıyor"}")
    value?.let {
        val warn = disk && it >= 90f
        LinearProgressIndicator(progress = { it / 100f }, modifier = Modifier.fillMaxWidth(), color = if (warn) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)
        if (warn) Text("Disk doluluk uyarısı", color = MaterialTheme.colorScheme.error)
    }
}
