/*
 * Shows one admin area as a single screen that switches between a list, a record detail and an
 * edit form, chosen from the current route. Each view is fetched from the admin API and fetched
 * again whenever the route or a reload counter changes. All writes go through one helper that
 * blocks overlapping submits, shows the server's message and bumps the counter so the visible view
 * refreshes. Picking a branch trade swaps the whole screen for the trade screen until it is
 * closed, and a full-screen picker edits the choice fields of a form.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.google.gson.JsonObject
import com.telmetix.app.data.AdminDetail
import com.telmetix.app.data.AdminForm
import com.telmetix.app.data.AdminList
import com.telmetix.app.data.AdminPick
import com.telmetix.app.data.ApiProvider
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable fun MobileAdminScreen(initial: AdminRoute, back: () -> Unit) {
    val scopeOwner = ApiProvider.currentScope; val origin = ApiProvider.baseURL; val scope = rememberCoroutineScope()
    // Results are dropped once the session scope or the server has changed.
    fun current() = ApiProvider.currentScope == scopeOwner && ApiProvider.baseURL == origin
    var route by remember(scopeOwner, origin, initial) { mutableStateOf(initial) }
    var list by remember(scopeOwner, origin, initial) { mutableStateOf<AdminList?>(null) }
    // Keyed on route, so every navigation starts with no detail, no form values, no picks and no
    // open picker or invite dialog. The list and query are keyed on initial instead, so they
    // survive a visit to a detail.
    var detail by remember(scopeOwner, origin, route) { mutableStateOf<AdminDetail?>(null) }
    var form by remember(scopeOwner, origin, route) { mutableStateOf<AdminForm?>(null) }
    var values by remember(scopeOwner, origin, route) { mutableStateOf(emptyMap<String, String>()) }
    var picks by remember(scopeOwner, origin, route) { mutableStateOf(emptyMap<String, List<String>>()) }
    var dialog by remember(scopeOwner, origin, route) { mutableStateOf<AdminPick?>(null) }
    var invite by remember(scopeOwner, origin, route) { mutableStateOf(false) }
    var query by remember(scopeOwner, origin, initial) { mutableStateOf("") }; var failure by remember(scopeOwner, origin) { mutableStateOf<String?>(null) }
    var notice by remember(scopeOwner, origin) { mutableStateOf<String?>(null) }; var loading by remember { mutableStateOf(true) }
    // loading, saving and reload have no keys, so they persist across route changes. area comes
    // from initial, so it never changes here, while id follows the route. For id 42 in edit mode
    // the form path is "$base/42/form".
    var saving by remember { mutableStateOf(false) }; var reload by remember { mutableIntStateOf(0) }; val area = initial.area; val id = route.id; val base = "api/v1/admin/${area.key}"
    var branchTrade by remember(scopeOwner, origin, initial) { mutableStateOf<BranchTradeRoute?>(null) }; var tradeAccess by remember(scopeOwner, origin) { mutableStateOf<JsonObject?>(null) }
    // Returns without doing anything if a load or save is running or the session has changed.
    // completed gets the id the server returned.
    fun write(path: String, token: String, input: JsonObject, completed: (Long) -> Unit = { }) {
        if (!loading && !saving && current()) {
            saving = true; failure = null; notice = null
            scope.launch {
                try {
                    val saved = ApiProvider.api.saveAdmin(path, token, input)
                    // completed runs before reload++, so a callback that changes the route and the
                    // counter bump lead to one reload of the new view.
                    if (current()) { notice = saved.message; completed(saved.id); reload++ }
                } catch (error: CancellationException) {
                    // Cancellation is rethrown so that leaving the screen ends the request instead
                    // of showing an error.
                    throw error
                } catch (error: Exception) {
                    if (current()) failure = userMessage(error, "İşlem tamamlanamadı.")
                } finally {
                    // saving is cleared even for stale results; otherwise back navigation and
                    // every input would stay disabled.
                    saving = false
                }
            }
        }
    }

    // A change to route or reload cancels the running load and starts a new one. Edit mode loads a
    // blank form when there is no id, and a detail needs an id; anything else loads the list.
    LaunchedEffect(scopeOwner, origin, route, reload) { loading = true; failure = null
        try { val api = ApiProvider.api
            // The form's own values seed the editable map by field key, and each pick's current
            // selection seeds picks.
            if (route.editing) { val f = api.adminForm(if (id == null) "$base/form" else "$base/${id}/form"); if (current()) { form = f; values = f.fields.associate { it.key to it.value }; picks = f.picks.associate { it.key to it.selected } } }
            else if (id != null) { val d = api.adminDetail(area.key, id); if (current()) detail = d } else { val l = api.adminList(area.key); if (current()) list = l }
        } catch (error: CancellationException) { throw error
        } catch (error: Exception) { if (current()) failure = userMessage(error, "Yönetim bilgileri yüklenemedi.") }
        finally { loading = false }
    }
    // Trade access is only fetched for branches. Any other error just clears it and shows no
    // failure.
    LaunchedEffect(scopeOwner, origin, area) { if (area == AdminArea.Branches) { try { val access = ApiProvider.api.branchTradeData("api/v1/branch-trades/access"); if (current()) tradeAccess = access } catch (error: CancellationException) { throw error } catch (error: Exception) { tradeAccess = null } } }

    // Blocked while saving. If the route was changed away from initial, editing an existing record
    // returns to its detail, and a detail or new-record form returns to the list; otherwise the
    // screen is left. For example, starting from the list: edit 7, then detail 7, then list, then
    // back(). If initial was already detail 7, closing that detail calls back() directly.
    fun close() { if (!saving) { if (route != initial && (id != null || route.editing)) { if (route.editing && id != null) route = AdminRoute(area, id).also { notice = null } else route = AdminRoute(area).also { notice = null } } else back() } }
    // The early return also skips this screen's BackHandler, so back presses go to the trade
    // screen, which clears branchTrade to return here.
    branchTrade?.let { selected -> BranchTradesScreen(selected) { branchTrade = null }; return }
    BackHandler(onBack = ::close)
    // detail is reset on every route change, so the title shows the area title until a detail has
    // loaded. The edit button appears only for four areas; for investors it gets a different label
    // and is enabled only when the loaded detail has a non-blank email.
    Scaffold(topBar = {
        TopAppBar(title = { Column { Text(if (route.editing && id == null) area.title else detail?.title ?: area.title, fontSize = 17.sp); detail?.mediumName?.let { Text(it, fontSize = 12.sp, color = Ink085) } } },
            navigationIcon = { IconButton(::close, enabled = !saving) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geri") } },
            actions = {
                notice?.let { Text(it, color = Mint, fontSize = 12.sp, modifier = Modifier.widthIn(max = 170.dp), overflow = TextOverflow.Ellipsis, maxLines = 1) }
                if (id != null && !route.editing && area in setOf(AdminArea.Brokers, AdminArea.Branches, AdminArea.Investors, AdminArea.Roles)) TextButton({ route = AdminRoute(area, id, true).also { notice = null } }, enabled = !loading && (area != AdminArea.Investors || detail?.email?.isNotBlank() == true)) { Text(if (area == AdminArea.Investors) "Davet Et" else "Düzenle") }
            })
    }) { padding ->
        val enabled = !loading && !saving
        LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            val d = detail; val f = form
            // Order matters: loading beats failure, and failure beats content. A form or detail
            // that has not loaded yet falls through to the list branch.
            when { loading -> item { CircularProgressIndicator(Modifier.padding(34.dp).size(28.dp)) }
                // Retry bumps reload, which reruns the load effect for the same route.
                !failure.isNullOrBlank() -> item { EmptyPanel(failure!!, "Yenile") { reload++ } }
                // After a successful save the route moves to the detail of the id the server
                // returned, which ends edit mode.
                route.editing && f != null -> adminForm(area, f, values, picks, enabled, { id == null }, { field, value -> values += field to value }, { dialog = it }) { path, token, input -> write(path, token, input) { route = AdminRoute(area, it) } }
                id != null && d != null -> adminDetail(area, d, enabled, { path, token, input -> write(path, token, input) }, { invite = true }, tradeAccess, { branchTrade = it }) { query = ""; reload++ }
                else -> adminList(area, if (query.isBlank()) list else list?.copy(rows = list!!.rows.filter { row -> val needle = query.trim().lowercase(Locale("tr", "TR")); listOf(row.title, row.subtitle, row.statusLabel).any { it.lowercase(Locale("tr", "TR")).contains(needle) } }), query, onError = { failure = it }, { query = it }, { id -> route = AdminRoute(area, id); query = "" }) { route = AdminRoute(area, null, editing = true); query = "" } }
        }
    }
    // Confirming replaces the stored selection for this pick key and closes the picker; dismissing
    // leaves picks unchanged.
    dialog?.let { pick -> AdminPicker(pick, picks[pick.key].orEmpty(), { dialog = null }) { selected -> picks += pick.key to selected; dialog = null } }
    // Sends the detail's email to the invite endpoint, using mediumKey both in the path and as the
    // token. Nothing is sent if either value is blank, and the dialog closes only after a
    // successful write.
    if (invite) AlertDialog(onDismissRequest = { invite = false }, confirmButton = { TextButton(onClick = {
        val e = detail?.email.orEmpty(); val k = detail?.mediumKey.orEmpty()
        if (e.isNotBlank() && k.isNotBlank()) write("$base/$k/invite-submit", k, JsonObject().apply { addProperty("email", e) }) { invite = false } }) { Text("Gönder") } },
        dismissButton = { TextButton({ invite = false }) { Text("Vazgeç") } }, title = { Text("Acil Davet") }, text = { Text("Seçili yatırımcıya acil davet bağlantısı gönderilsin mi?") })
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable private fun AdminPicker(pick: AdminPick, selected: List<String>, close: () -> Unit, apply: (List<String>) -> Unit) {
    // The draft starts from the saved selection and is recreated each time the picker opens,
    // because the picker only stays composed while dialog is non-null. Edits stay local until
    // apply.
    var drafted by remember { mutableStateOf(selected) }; var term by remember { mutableStateOf("") }
    // The search matches against the group and label joined by a space. A blank term matches every
    // option, because any string contains "".
    val tr = Locale.forLanguageTag("tr-TR"); val visible = remember(term, pick) { pick.options.filter { (it.group.orEmpty() + " " + it.label).lowercase(tr).contains(term.trim().lowercase(tr)) } }
    // Closing discards the draft. The select button shows the draft's size and passes the draft to
    // apply.
    AppDialog(close, properties = DialogProperties(usePlatformDefaultWidth = false)) { Scaffold(topBar = { TopAppBar(title = { Text(pick.title, fontSize = 17.sp) }, navigationIcon = { IconButton(close) { Icon(Icons.Default.Close, "Kapat") } }, actions = { TextButton({ apply(drafted) }) { Text("Seç (${drafted.size})") } }) }) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { item { OutlinedTextField(term, { term = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("Ara") }, leadingIcon = { Icon(Icons.Default.Search, null) }) }
            // Multi-select toggles the option in or out of the draft. Single-select replaces the
            // draft with a one-item list, so tapping the same option again keeps it selected.
            items(visible, key = { it.value }) { option -> CenteredSurface(16.dp, 14.dp, 0, onClick = { drafted = if (pick.multiple) if (option.value in drafted) drafted - option.value else drafted + option.value else listOf(option.value) }, containerColor = Paper, contentColor = Ink) {
                Row(verticalAlignment = Alignment.CenterVertically) { Column(Modifier.weight(1f)) { Text(option.label, fontWeight = FontWeight.SemiBold); option.group?.takeIf { it.isNotBlank() }?.let { Text(it, color = Ink085, fontSize = 12.sp) } }
                    if (option.value in drafted) Icon(Icons.Default.CheckCircle, null, tint = Mint) } } }
        }
    } }
}
