/*
 * Shows audit records in two modes, a filterable list and the detail of one record, chosen by
 * whether a record id is selected. One LaunchedEffect loads either the list or the detail and
 * re-runs whenever the session scope, server URL, selection, applied filters or refresh counter
 * changes. Edits to the search box and the action dropdown only take effect once the search button
 * copies them into the applied filters. Tapping a record's tracking number in the detail view
 * starts a new list search on that value with the action filter cleared.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText
import com.telmetix.design.ButtonShape
import com.telmetix.design.CardShape
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiTextButton

import java.util.concurrent.CancellationException

/**
 * Action codes mapped to display labels; linkedMapOf keeps insertion order, so the dropdown lists
 * them in this order with the empty key first. The detail view's tracking-number search resets the
 * action to that empty key.
 */
internal val actions = linkedMapOf(
    "" to "Tüm işlemler",
    "Mobile" to "Mobil iletişim · Tümü",
    "Added" to "Ekleme",
    "Modified" to "Değişiklik",
    "Deleted" to "Silme",
    "MobileHttp" to "Mobil iletişim · Başarılı",
    "MobileHttpError" to "Mobil iletişim · Sunucu hatası / ret",
    "MobileClientError" to "Mobil iletişim · Cihaz / bağlantı hatası",
)

/**
 * Entry point for the audit screen; initialId opens it directly on one record, and the other two
 * initial values seed both the editable fields and the applied filters.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AuditRecordsScreen(initialId: Long?, initialAction: String, initialSearch: String, back: () -> Unit) {
    // Scope and base URL are read once per composition; they key the state below and are compared
    // again after each request.
    val scope = ApiProvider.currentScope; val base = ApiProvider.baseURL
    // Keying on scope and base discards the selection and filter edits when the session or server
    // changes, so nothing carries over between accounts.
    var selected by remember(scope, base, initialId) { mutableStateOf(initialId) }; var action by remember(scope, base, initialAction) { mutableStateOf(initialAction) }
    // The applied filters are kept apart from the editable search and action values, so typing or
    // picking an action does not trigger a request.
    var search by remember(scope, base, initialSearch) { mutableStateOf(initialSearch) }; var filters by remember(scope, base, initialAction, initialSearch) { mutableStateOf(mapOf("action" to initialAction, "search" to initialSearch)) }
    // Records are keyed only on scope and base, so the last list survives a visit to a detail view
    // and back.
    var expanded by remember { mutableStateOf(false) }; var records by remember(scope, base) { mutableStateOf(emptyList<JsonObject>()) }
    // Detail and error are keyed on the selection, so changing the selected record clears both
    // before the new load starts.
    var detail by remember(scope, base, selected) { mutableStateOf<JsonObject?>(null) }; var error by remember(scope, base, selected) { mutableStateOf<String?>(null) }
    // Incrementing revision re-runs the load effect even when no filter or selection has changed.
    var loading by remember { mutableStateOf(true) }; var revision by remember { mutableIntStateOf(0) }
    // If the screen was opened on initialId and still shows that record, back leaves the screen;
    // from any other detail it returns to the list. Example: initialId 42, user on 42 → back();
    // user moved to the list and then to 7 → selected becomes null.
    fun leaveDetail() { if (selected == initialId && initialId != null) back() else selected = null }; BackHandler { if (selected == null) back() else leaveDetail() }
    // Results are only applied while the server and session are still the ones the request started with.
    LaunchedEffect(scope, base, selected, filters, revision) { loading = true; error = null; try { val api = ApiProvider.api; if (selected == null) { records = emptyList(); val value = api.auditRecords(filters["action"], filters["search"]); if (base == ApiProvider.baseURL && scope == ApiProvider.currentScope) records = value } else { val value = api.auditDetails(selected!!); if (base == ApiProvider.baseURL && scope == ApiProvider.currentScope) detail = value } } catch (error: CancellationException) { throw error } catch (failure: Exception) { if (base == ApiProvider.baseURL && scope == ApiProvider.currentScope) error = userMessage(failure, "Denetim kayıtları yüklenemedi.") } finally { loading = false } }
    // Refresh only bumps revision and is disabled while a load runs, so a tap cannot start a
    // second request mid-load.
    Scaffold(topBar = { TopAppBar(title = { Text(if (selected == null) "Denetim kayıtları" else "Kayıt detayı") }, navigationIcon = { IconButton(onClick = { if (selected == null) back() else leaveDetail() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } }, actions = { IconButton(onClick = { revision += 1 }, enabled = !loading) { Icon(Icons.Default.Refresh, null) } }) }) { inset -> LazyColumn(Modifier.fillMaxSize().padding(inset), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The spinner needs an empty list. The effect clears records at the start of a list load,
        // so list loads show it. A detail opened from a populated list does not show it.
        if (loading && records.isEmpty()) item { Row(Modifier.fillMaxWidth(), Arrangement.Center, Alignment.CenterVertically) { CircularProgressIndicator(); Spacer(Modifier.width(12.dp)); Text("Denetim kayıtları yükleniyor.") } }
        // A failed load adds a heading, the message and a retry button that bumps revision like
        // the refresh icon.
        error?.let { message -> item { Text("Denetim kayıtları tamamlanamadı.", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.SemiBold) }; item { Text(message, color = MaterialTheme.colorScheme.error); KobiButton({ revision += 1 }, enabled = !loading) { Text("Yeniden Dene") } } }
        if (selected == null) {
            // Only updates the editable text; the query is not applied until the search button is
            // pressed.
            item { OutlinedTextField(search, { search = it }, label = { Text("Kullanıcı, şube, varlık veya takip numarası") }, singleLine = true, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(ButtonShape), enabled = !loading) }
            // The menu cannot open during a load; an action missing from the map is shown with the
            // all-actions label.
            item { ExposedDropdownMenuBox(expanded, { if (!loading) expanded = it }) { OutlinedTextField(actions[action] ?: "Tüm işlemler", {}, readOnly = true, label = { Text("İşlem türü") }, trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) }, modifier = Modifier.fillMaxWidth().menuAnchor(), shape = RoundedCornerShape(ButtonShape), enabled = !loading); ExposedDropdownMenu(expanded, { expanded = false }) { actions.forEach { item -> DropdownMenuItem({ Text(item.value) }, { action = item.key; expanded = false }) } } } }
            // Commits the trimmed search and the chosen action. Maps compare by content as effect
            // keys, so pressing search with unchanged values does not reload; use refresh for
            // that.
            item { KobiButton({ filters = mapOf("action" to action, "search" to search.trim()) }, enabled = !loading) { Icon(Icons.Default.Search, null); Text("Ara") } }
            // Export receives the applied filters, not the unsubmitted field values, and is hidden
            // while loading or after an error.
            if (!loading && error == null) item { ReportExportActions(NativeReport.Audit, filters) }
            if (records.isEmpty() && error == null) item { Text(if (loading) "Kayıtlar yükleniyor." else "Arama kriterlerine uygun denetim kaydı bulunamadı.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
            // Each row is keyed by the payload's id, or by its whole JSON text when id is absent.
            // A tap selects the nested record's id; if no id can be read, the selection stays as
            // it is and nothing opens.
            items(records, { it["id"]?.asString ?: it.toString() }) { payload -> val record = payload["record"].asJson(); Card(Modifier.fillMaxWidth().clip(MaterialTheme.shapes.medium).clickable { selected = record["id"].longOrNull() ?: (selected) }, shape = RoundedCornerShape(CardShape)) { Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) { Text(developerLabel(record["action"].text()), fontWeight = FontWeight.Bold); Text("${record["resourceType"].text()} · ${record["resourceId"].text()}", color = MaterialTheme.colorScheme.onSurfaceVariant); Text("Kullanıcı / şube: ${record["actorUserId"].text().ifBlank { "Sistem" }} / ${record["branchId"].text().ifBlank { "—" }}"); Text(formatBranchLocationTime(record["occurredAtUtc"].text()), color = MaterialTheme.colorScheme.onSurfaceVariant); Text("Sonuç: ${auditResult(record["result"].text())}") } } }
        }
        // The search callback clears the action filter, applies the tracking number as the search
        // and returns to the list, which changes filters and selection and so triggers a list
        // load.
        detail?.let { payload -> item { AuditRecordDetails(payload) { search = it.trim(); action = ""; filters = mapOf("action" to "", "search" to search.trim()); selected = null } } }
    } }
}

/**
 * Unknown action codes are shown as their raw value.
 */
private fun developerLabel(action: String) = actions[action] ?: action

/**
 * Any value other than the two listed, including an empty one, is shown as successful.
 */
private fun auditResult(value: String) = when (value) { "Failure" -> "Hata / ret"; "Cancelled" -> "İptal"; else -> "Başarılı" }

@Composable private fun AuditRecordDetails(payload: JsonObject, search: (String) -> Unit) {
    // Returns without drawing anything when the payload has no record object. The technical
    // section starts open only when there is no mobile section, and its state resets per record
    // id.
    val record = payload.getAsJsonObject("record") ?: return; val mobile = payload["mobile"]?.takeIf { it.isJsonObject }?.asJsonObject; var technical by remember(record.sId("id")) { mutableStateOf(mobile == null) }
    // Mobile fields are listed in the map's order. The sign-in line appears only when clientTime
    // does not read as the dash placeholder. Tapping the tracking number hands it to the search
    // callback.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { Text("Zaman (Türkiye) · ${formatBranchLocationTime(record.sText("occurredAtUtc"))}"); Text("Kullanıcı / şube · ${record.sText("actorUserId").ifBlank { "Sistem" }} / ${record.sText("branchId").ifBlank { "—" }}"); Text("İşlem · ${record.sText("action")}"); Text("Kaynak · ${record.sText("resourceType")}"); Text("Sonuç · ${auditResult(record.sText("result"))}"); KobiTextButton({ search(record.sText("correlationId")) }) { Text("Takip numarası · ${record.sText("correlationId")}") }; if (mobile != null) { linkedMapOf("platform" to "Cihaz", "build" to "Uygulama sürümü", "deviceKey" to "Cihaz kimliği (özet)", "method" to "Yöntem", "endpoint" to "İşlem adresi", "status" to "HTTP", "errorCode" to "Hata kodu", "explanation" to "Açıklama", "validationFields" to "Kontrol edilecek alanlar", "duration" to "Süre (ms)", "requestBytes" to "İstek (bayt)", "responseBytes" to "Yanıt (bayt)", "errorType" to "Hata türü", "errorOrigin" to "Kaynak metot", "serverTrace" to "Sunucu iz numarası", "clientTime" to "Cihaz zamanı (UTC)", "receivedTime" to "Sunucuya geliş (UTC)").forEach { (key, label) -> Text("$label · ${mobile.sText(key)}") }; if (mobile.sText("clientTime") != "—") Text(if (mobile.sBool("beforeSignIn")) "Giriş öncesi cihaz kaydı" else "Oturum kapsamındaki cihaz kaydı"); KobiTextButton({ technical = !technical }) { Text(if (technical) "Teknik kaydı gizle" else "Teknik kaydı göster") } }; if (technical) SelectionContainer { Text(record.sText("changesJson")) } } }
