/*
 * Drives a Compose screen for loyalty programs that switches between a program list, a creation
 * form, a goal form and a paged detail view, chosen by route.id and goalBusiness. One
 * LaunchedEffect loads whatever the current view needs, and it reruns when the route, the goal
 * flag or the refresh counter changes. Every change goes through write(), which gets a session
 * token, sends the update, shows a notice and bumps refresh so the view reloads. Some actions
 * first go into pending or disable, and their dialogs call write() only after confirmation.
 * loyaltyProblem validates form fields before anything is submitted.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.minimumInteractiveComponentSize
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.LoyaltyCustomer
import com.telmetix.app.data.LoyaltyDetails
import com.telmetix.app.data.LoyaltyForm
import com.telmetix.app.data.LoyaltyProgram

import java.math.BigDecimal
import java.time.LocalDate
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

/**
 * Sorts the ids ascending so the array order is fixed no matter how the set iterates, e.g. {9, 2,
 * 5} gives [2, 5, 9]; an empty set gives an empty array.
 */
internal fun loyaltyIds(values: Set<Long>): JsonArray =
    JsonArray().also { array -> values.sorted().forEach(array::add) }

/**
 * Builds a one-property object, e.g. flag("resetRewards", true) gives {"resetRewards": true}; used
 * as the whole request body for toggle-style writes.
 */
internal fun flag(name: String, value: Boolean): JsonObject =
    JsonObject().also { it.addProperty(name, value) }

/**
 * Only these keys are rejected when blank after trimming; fields with any other key may be left
 * empty unless a later kind or numeric check fails them.
 */
internal fun loyaltyRequired(key: String): Boolean =
    key in setOf(
        "name",
        "currencyCode",
        "rewardPerHundred",
        "pointValue",
        "startsOn",
        "endsOn",
        "threshold",
        "rewardUnits",
    )

/**
 * Returns the first problem found for one field, or null when it passes. The value comes from the
 * edited map and falls back to the field's own value when the key is absent. Checks run in order:
 * required and blank, name length, currency length, date format, then numeric range, so a blank
 * required field only reports the "fill in" message.
 */
internal fun loyaltyProblem(field: CommercialField, values: Map<String, String>): String? {
    val text = (values[field.key] ?: field.value).trim()
    if (loyaltyRequired(field.key) && text.isEmpty()) return "${field.label} alanını doldurun."
    if (field.key == "name" && text.length > 160) return "Ad en fazla 160 karakter olabilir."
    // Only the length is checked, so any three characters pass, e.g. "TRY" or "123".
    if (field.key == "currencyCode" && text.length != 3) return "Üç harfli para birimi kodu girin."
    // Applies to every date-kind field, whatever its key, so a blank optional date still fails
    // because LocalDate.parse needs ISO form such as 2024-01-31.
    if (field.kind == "date") {
        val date = runCatching { LocalDate.parse(text) }.getOrNull()
        if (date == null || date.year !in 1..9999) return "Geçerli bir tarih girin."
        // startsOn is read only from the edited map with no fallback; if it is missing or
        // unparsable, the end-before-start check is skipped rather than failed.
        val start = runCatching { LocalDate.parse(values["startsOn"].orEmpty()) }.getOrNull()
        if (field.key == "endsOn" && start != null && date < start) return "Bitiş tarihi başlangıç tarihinden önce olamaz."
    }
    if (field.key in setOf("rewardPerHundred", "pointValue", "threshold", "rewardUnits")) {
        // A decimal comma is accepted, so "12,5" and "12.5" both become 12.5; text that cannot be
        // parsed gives null, which each rule below treats as invalid.
        val number = text.replace(',', '.').toBigDecimalOrNull()
        // stripTrailingZeros makes "2.500000" count as scale 1. pointValue allows up to 6 decimals
        // ("0.000001" passes, "0.0000001" fails) and rewardPerHundred up to 4. threshold and
        // rewardUnits have no decimal limit, only minimums of 0.0001 and 0.01.
        val valid = when (field.key) {
            "pointValue" -> number != null && number.signum() > 0 && number <= BigDecimal.valueOf(1_000_000) && number.stripTrailingZeros().scale() <= 6
            "rewardPerHundred" -> number != null && number.signum() > 0 && number <= BigDecimal.valueOf(1_000_000) && number.stripTrailingZeros().scale() <= 4
            "threshold" -> number != null && number >= BigDecimal("0.0001") && number <= BigDecimal.valueOf(999_999_999_999L)
            else -> number != null && number >= BigDecimal("0.01") && number <= BigDecimal.valueOf(999_999_999_999L)
        }
        if (!valid) return "${field.label} için geçerli ve pozitif bir tutar girin."
    }
    return null
}

/**
 * Remembered state is keyed on the session scope and base URL, so it all resets if either changes.
 * Most per-view state is also keyed on route, so opening another program or page discards
 * selections, dialogs and loaded data. loading, saving and refresh are keyed on nothing and carry
 * over between views.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoyaltyProgramsScreen(back: () -> Unit, initial: LoyaltyRoute = LoyaltyRoute()) {
    // Captured once per composition and compared later by current() to drop results that arrive
    // after the session or server has changed.
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    // Keyed on initial as well, so when the caller passes a different starting route, navigation
    // inside the screen is reset to it.
    var route by remember(identity, origin, initial) { mutableStateOf(initial) }
    var programs by remember(identity, origin) { mutableStateOf<List<LoyaltyProgram>>(emptyList()) }
    var details by remember(identity, origin, route) { mutableStateOf<LoyaltyDetails?>(null) }
    var catalog by remember(identity, origin, route) { mutableStateOf<LoyaltyForm?>(null) }
    var catalogValues by remember(identity, origin, route) { mutableStateOf<Map<String, String>>(emptyMap()) }
    var goal by remember(identity, origin, route) { mutableStateOf<Set<Long>>(emptySet()) }
    var pickCustomers by remember(identity, origin, route) { mutableStateOf(false) }
    var goalBusiness by remember(identity, origin, route) { mutableStateOf(false) }
    // Also keyed on goalBusiness, so entering or leaving the goal form hides the validation
    // messages until the next submit.
    var goalAttempts by remember(identity, origin, route, goalBusiness) { mutableStateOf(0) }
    var close by remember(identity, origin, route) { mutableStateOf(false) }
    var disable by remember(identity, origin, route) { mutableStateOf<LoyaltyCustomer?>(null) }
    // Kept as a State object rather than only a delegate so the same holder can be handed to
    // ProgramSummaryItem, while the dialog at the end of the screen reads it through pending.
    val pendingState = remember(identity, origin, route) { mutableStateOf<LoyaltyAction?>(null) }
    var pending by pendingState
    // error and notice are not keyed on route, so a result message set after navigating stays
    // visible on the new view.
    var error by remember(identity, origin) { mutableStateOf<String?>(null) }
    var notice by remember(identity, origin) { mutableStateOf<String?>(null) }
    // Starts true, so editable is false and write() refuses to run until the first load finishes.
    var loading by remember { mutableStateOf(true) }
    var saving by remember { mutableStateOf(false) }
    var refresh by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val id = route.id
    val base = "api/v1/commercial/loyalty-programs/$id"

    // Results are only applied while the session and server this screen was opened for are still active.
    fun current(): Boolean =
        identity == ApiProvider.currentScope && origin == ApiProvider.baseURL

    // Ignored while another save or a load is running, or after the session changed. after
    // receives the id returned by the server, e.g. the new program's id after creation.
    // Incrementing refresh afterwards reruns the load effect for whatever view is then current.
    fun write(path: String, body: JsonObject, message: String, after: (Long) -> Unit = {}) {
        if (saving || loading || !current()) return
        error = null
        notice = null
        saving = true
        scope.launch {
            try {
                val ticket = ApiProvider.api.loyaltySession().token
                // The early returns still pass through finally, so saving is cleared even when the
                // result is discarded.
                if (!current()) return@launch
                val result = ApiProvider.api.updateLoyalty(path, ticket, body)
                if (!current()) return@launch
                notice = message
                after(result.id)
                refresh += 1
            } catch (failure: CancellationException) {
                throw failure
            } catch (failure: Exception) {
                if (current()) error = userMessage(failure, "Sadakat işlemi tamamlanamadı.")
            } finally {
                saving = false
            }
        }
    }

    // Branch order matters: id 0 is checked before goalBusiness, so the create route always loads
    // the creation form. Any other non-null id loads the goal form while goalBusiness is set, and
    // the detail page otherwise.
    LaunchedEffect(identity, origin, route, goalBusiness, refresh) {
        loading = true
        error = null
        try {
            when {
                id == null -> {
                    val rows = ApiProvider.api.loyaltyPrograms()
                    if (!current()) return@LaunchedEffect
                    programs = rows
                }
                id == 0L -> {
                    val form = ApiProvider.api.loyaltyForm("api/v1/commercial/loyalty-programs/form")
                    if (!current()) return@LaunchedEffect
                    catalog = form
                    // Each reload reseeds the edited values from the server's field values,
                    // discarding unsaved edits.
                    catalogValues = form.fields.associate { it.key to it.value }
                }
                goalBusiness -> {
                    val form = ApiProvider.api.loyaltyForm("api/v1/commercial/loyalty-programs/goal-form")
                    if (!current()) return@LaunchedEffect
                    catalog = form
                    catalogValues = form.fields.associate { it.key to it.value }
                }
                else -> {
                    val data = ApiProvider.api.loyaltyDetails(id, route.page)
                    if (!current()) return@LaunchedEffect
                    details = data
                    // The checkbox is reset to the server value on every detail load, including
                    // the reload that follows a successful write.
                    close = data.program.closeRewardsOnExit
                }
            }
        } catch (failure: CancellationException) {
            throw failure
        } catch (failure: Exception) {
            if (current()) error = userMessage(failure, "Sadakat bilgileri yüklenemedi.")
        } finally {
            loading = false
        }
    }
    // Does nothing while saving. From the goal form it returns to the details by clearing
    // goalBusiness and the stale form. At the route the screen opened with, it leaves the screen.
    // Anywhere else it returns to the list, e.g. opened on the list, then details, then back shows
    // the list again.
    val goBack = {
        if (!saving) {
            if (goalBusiness) {
                goalBusiness = false
                catalog = null
            } else if (route.id == initial.id) back()
            else {
                route = LoyaltyRoute()
                notice = null
            }
        }
    }
    BackHandler(onBack = goBack)
    val editable = !loading && !saving
    Scaffold(topBar = {
        TopAppBar(
            title = {
                Text(
                    when {
                        goalBusiness -> "Hedef işlemi ayarla"
                        id == 0L -> "Yeni sadakat programı"
                        id != null -> details?.program?.name ?: "Sadakat programı"
                        else -> "Sadakat programları"
                    },
                )
            },
            navigationIcon = { BackNavigationButton(onBack = goBack, enabled = !saving) },
            actions = {
                if (id == null) {
                    // Id 0 marks the creation form for the load effect and for the branches below.
                    IconActionButton(onClick = { route = LoyaltyRoute(0) }, enabled = !loading, icon = Icons.Default.Add, label = "Ekle", tone = AppActionTone.Primary)
                }
            },
        )
    }) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            error?.let { item { LoyaltyState(it, saving || loading, { error = null }, "Kapat", error = true) } }
            notice?.let { item { LoyaltyState(it, saving, { notice = null }, "Tamam") } }
            if (id == null) {
                // Retrying bumps refresh so the load effect runs again with the same route.
                item { RetryState("Sadakat bilgileri", loading, programs.isEmpty()) { refresh += 1; notice = null } }
                if (!loading && programs.isEmpty()) item { EmptyState("Sadakat programı yok.", "Müşteri avantajlarını ürün kodundan bağımsız şekilde ilan tarihi, geçerlilik ve hedefleriyle yönetin.") }
                else items(programs, { it.id }) { program ->
                    DetailCard(program.name, "${program.startsOn} - ${program.endsOn} · ${program.currencyCode}") {
                        Button({ route = LoyaltyRoute(program.id); notice = null }, Modifier.fillMaxWidth()) { Text("Detayları ve işlemleri aç") }
                    }
                }
                // Ends the list early so the form and detail items below are never added for the
                // list route.
                return@LazyColumn
            }
            // The creation form and the goal form share this rendering; only the texts, the
            // customer picker button and the write target differ.
            if (id == 0L || goalBusiness) {
                if (id == 0L) item { Text("Ana program, güncellenebilir müşteri listesi ve ürünlerden bağımsız ulaşma hedefleri aynı sunucu işleminde oluşturulur.", style = MaterialTheme.typography.bodyMedium) }
                val form = catalog
                if (form == null) item { RetryState("Sadakat program formu", loading, true) { refresh += 1 } }
                else item {
                    DetailCard("Program ayarları", if (loading) "Güncel hedef kataloğu doğrulanıyor." else "Sunucu para birimlerini sahiplik kapsamına göre doğrular.") {
                        FormFields(form.fields, catalogValues, enabled = editable) { key, value -> catalogValues = catalogValues + (key to value) }
                        // Messages appear only after a submit attempt and list every failing field
                        // at once, not only the first.
                        if (goalAttempts > 0) form.fields.mapNotNull { loyaltyProblem(it, catalogValues) }.forEach { Text(it, color = MaterialTheme.colorScheme.error) }
                        if (id == 0L) TextButton(onClick = { pickCustomers = true }, enabled = editable) { Text("Müşteri seç (${goal.size})") }
                        // goalAttempts is raised even when validation fails, which is what makes
                        // the messages above appear.
                        Button(onClick = {
                            goalAttempts += 1
                            if (editable && form.fields.all { loyaltyProblem(it, catalogValues) == null }) {
                                val body = JsonObject()
                                // Every edited value is sent trimmed as a string property,
                                // whatever the field's kind.
                                catalogValues.forEach { (key, value) -> body.addProperty(key, value.trim()) }
                                if (id == 0L) {
                                    body.add("customerIds", loyaltyIds(goal))
                                    // On success the route switches to the created id, which
                                    // resets the route-keyed state and loads the new program's
                                    // details.
                                    write("api/v1/commercial/loyalty-programs", body, "Sadakat programı oluşturuldu.") { created -> route = LoyaltyRoute(created) }
                                } else {
                                    // On success goalBusiness is cleared, so the reload triggered
                                    // by write() loads the details instead of the goal form.
                                    write("$base/goal", body, "Sadakat hedefi güncellendi.") {
                                        goalBusiness = false
                                        catalog = null
                                    }
                                }
                            }
                        }, enabled = editable, modifier = Modifier.fillMaxWidth()) { Text(if (saving) "Kaydediliyor" else if (id == 0L) "Programı oluştur" else "Değişiklikleri kaydet") }
                        if (saving) CircularProgressIndicator(Modifier.size(28.dp))
                    }
                }
                return@LazyColumn
            }
            details?.let { source ->
                val program = source.program
                item { Text(program.name, style = MaterialTheme.typography.titleLarge) }
                // Receives the same pendingState that drives the confirmation dialog at the end of
                // the screen.
                item { Column { ProgramSummaryItem(program, editable, base, pendingState)(this@item) } }
                item { DetailCard("Kazanım planı", "${rewardName(program.rewardKind)} · ${releaseLabel(program.releaseCondition)}") }
                item {
                    DetailCard("Sadakat işlemleri", if (saving) "İşlem güncel oturum üzerinden tamamlanıyor." else "Müşteri listesi, geçerlilik ve sıfırlama bu ekrandan yönetilir.") {
                        TextButton(onClick = { pickCustomers = true }, enabled = editable) { Text("Müşteri ekle") }
                        TextButton(onClick = { goalBusiness = true; notice = null }, enabled = editable) { Text("Hedef işlemi ayarla") }
                        // Each customer's button opens the keep-or-reset dialog rather than
                        // removing the customer at once.
                        program.assignedCustomers.forEach { customer ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(customer.label, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                                TextButton(onClick = { disable = customer; notice = null }, enabled = editable) { Text("Müşteriyi devre dışı bırak") }
                            }
                        }
                        if (program.assignedCustomers.isEmpty()) Text("Henüz etkin müşteri atanmadı.", style = MaterialTheme.typography.bodyMedium)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The checkbox only changes local state; the server value changes only
                            // after the save below is confirmed.
                            Checkbox(close, { close = it }, enabled = editable)
                            Text("Dönemden çıkanların ödüllerini kapat", style = MaterialTheme.typography.bodyMedium)
                        }
                        // Queues a confirmation instead of writing, so the change is sent only
                        // from the pending dialog.
                        TextButton(onClick = {
                            pending = LoyaltyAction("Sadakat ayarlarını kaydet", "Dönemden çıkanların ödülleri kaybedip kaybetmeyeceği bu işlemle güncellenir.", "$base/configure", flag("closeRewardsOnExit", close), "Sadakat ayarları kaydedildi.")
                            notice = null
                        }, enabled = editable) { Text("Ayarları kaydet") }
                    }
                }
                // Changing the page builds a new route, which reloads the details for that page
                // and resets the route-keyed state.
                pagerItem(route.page, source.pages, loading) { route = LoyaltyRoute(id, it); notice = null }
            } ?: item { RetryState("Sadakat detayları", loading, true) { refresh += 1 } }
        }
    }
    // On the create route the picker lists the form's customers, and the choice is only stored for
    // the creation request. On a detail route it lists the program's available customers, and a
    // non-empty choice is sent at once. An empty choice there is stored but not sent.
    if (pickCustomers) {
        val customers = if (id == 0L) catalog?.customers.orEmpty() else details?.availableCustomers.orEmpty()
        LoyaltyCustomerPicker(
            customers = customers,
            initial = goal,
            close = { pickCustomers = false },
            confirm = {
                pickCustomers = false
                goal = it
                if (id != 0L && it.isNotEmpty()) {
                    val body = JsonObject()
                    body.add("customerIds", loyaltyIds(it))
                    write("$base/customers", body, "Sadakat programı müşteri listesi güncellendi.")
                }
            },
        )
    }
    // Reset needs a second confirmation through pending with resetRewards true, while keeping the
    // rewards writes immediately with false; both post to the same removal path.
    disable?.let { customer ->
        AlertDialog(
            onDismissRequest = { disable = null },
            confirmButton = {
                TextButton({
                    disable = null
                    pending = LoyaltyAction("Kazanımları sıfırla", "${customer.label} için kalan kazanımlar sıfırlanır.", "$base/customers/${customer.id}/remove", flag("resetRewards", true), "Müşteri programdan çıkarıldı.")
                }) { Text("Sıfırla") }
            },
            dismissButton = {
                TextButton({
                    disable = null
                    write("$base/customers/${customer.id}/remove", flag("resetRewards", false), "Müşteri programdan çıkarıldı.")
                }) { Text("Koru") }
            },
            title = { Text("Müşteriyi devre dışı bırak") },
            text = { Text("${customer.label} için kalan kazanımları korumayı veya sıfırlamayı seçin.") },
        )
    }
    // Clearing pending first closes the dialog even if write() then refuses because a load or save
    // is running.
    pending?.let { action ->
        AlertDialog(
            onDismissRequest = { pending = null },
            confirmButton = {
                TextButton({
                    pending = null
                    write(action.target, action.body, action.message)
                }) { Text("Onayla") }
            },
            dismissButton = { TextButton({ pending = null }) { Text("Vazgeç") } },
            title = { Text(action.title) },
            text = { Text(action.explanation) },
        )
    }
}

/**
 * Only kind 2 gets the monetary credit label; every other value, including unknown ones, is shown
 * as points.
 */
internal fun rewardName(kind: Int): String = if (kind == 2) "Parasal kredi" else "Puan"

/**
 * Conditions 2 and 3 have their own labels; any other value falls back to the threshold label.
 */
private fun releaseLabel(condition: Int): String = when (condition) {
    2 -> "Dönem bitiminden sonra"
    3 -> "Eşiği karşılayan faturalar tahsil edildiğinde"
    else -> "Eşik karşılandığında"
}

/**
 * The selection starts from initial and is remembered only once while the dialog is shown, so
 * changes to initial during that time are ignored. Apply passes the current set to confirm, and
 * closing discards it.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun LoyaltyCustomerPicker(customers: List<LoyaltyCustomer>, initial: Set<Long>, close: () -> Unit, confirm: (Set<Long>) -> Unit) {
    val chosen = remember { mutableStateOf(initial) }
    val term = remember { mutableStateOf("") }
    val locale = remember { Locale.forLanguageTag("tr-TR") }
    val needle = term.value.trim().lowercase(locale)
    // A blank term matches every customer because every label contains the empty string.
    val visible = remember(customers, needle) { customers.filter { it.label.lowercase(locale).contains(needle) } }
    AppDialog(close, DialogProperties(usePlatformDefaultWidth = false)) {
        Scaffold(topBar = {
            TopAppBar(title = { Text("Müşteri seç") }, navigationIcon = { IconButton(close) { Icon(Icons.Default.Close, "Vazgeç") } }, actions = { TextButton({ confirm(chosen.value) }) { Text("Uygula") } })
        }) { padding ->
            LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item { OutlinedTextField(term.value, { term.value = it }, Modifier.fillMaxWidth(), label = { Text("Ara") }, singleLine = true) }
                item { Text("Seçili müşteri: ${chosen.value.size}. Listeden çıkarılan müşterinin bekleyen ödülleri korunur; hakediş gelecek dönemlere doğmaz.", style = MaterialTheme.typography.bodyMedium) }
                if (visible.isEmpty()) item { Text("Uygun müşteri bulunamadı.", style = MaterialTheme.typography.bodyMedium) }
                else items(visible, { it.id }) { customer ->
                    val included = customer.id in chosen.value
                    // Clicking the row and ticking the checkbox both toggle the same id, and the
                    // merged semantics report the row as selected when it is included.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .minimumInteractiveComponentSize()
                            .clip(AppShapes.medium)
                            .semantics(mergeDescendants = true) { selected = included }
                            .clickable { chosen.value = if (included) chosen.value - customer.id else chosen.value + customer.id }
                            .padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(included, { chosen.value = if (it) chosen.value + customer.id else chosen.value - customer.id })
                        Spacer(Modifier.width(8.dp))
                        TagText(customer.label, Modifier.weight(1f))
                    }
                }
            }
        }
    }
}
