/*
 * Shows the print designs for each record group and, once one is chosen, an editor for that
 * record's print form. PrintDesignsScreen loads the design center data through ApiProvider.api
 * while no target is set, and it hands off to PrintDesignEditor as soon as a target exists. The
 * editor loads the form, keeps the field values, the enabled blocks and the block order in
 * remembered state, and passes that state to PrintDesignSaveButton. Both screens compare the
 * session scope and base URL they captured with the current ones, and drop results that arrive
 * after either has changed.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.PrintDesignForm
import com.telmetix.app.data.sArray
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sObj
import com.telmetix.app.data.sStr

import java.util.concurrent.CancellationException

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrintDesignsScreen(
    initial: PrintDesignTarget?,
    back: () -> Unit
) {
    val scope = ApiProvider.currentScope
    val base = ApiProvider.baseURL
    // The selected target starts as the caller's initial value and resets whenever the session,
    // server or initial target changes.
    var target by remember(scope, base, initial) { mutableStateOf(initial) }
    var error by remember(scope, base) { mutableStateOf<String?>(null) }
    var data by remember(scope, base) { mutableStateOf<JsonObject?>(null) }
    // Incrementing this counter is the only way to force a refetch with the same keys: the refresh
    // button does it, and so does a save.
    var reload by remember { mutableIntStateOf(0) }
    LaunchedEffect(scope, base, target, reload) {
        // While the editor is open the list is not fetched. Because target is an effect key,
        // closing the editor restarts this effect and reloads the list.
        if (target != null) return@LaunchedEffect
        // Only the error is cleared here; the previous data stays on screen until the new response
        // replaces it.
        error = null
        try {
            val value = ApiProvider.api.printDesignCenter()
            // Ignore results that arrive after the session or server changed
            if (scope == ApiProvider.currentScope && base == ApiProvider.baseURL) data = value
        } catch (cause: CancellationException) { throw cause } catch (cause: Exception) {
            error = userMessage(cause, "Çıktı tasarımları yüklenemedi.")
        }
    }
    target?.let {
        // Closing the editor ends the whole screen if it was opened directly on a target;
        // otherwise it returns to the list. A save always returns to the list and bumps reload.
        PrintDesignEditor(it, { if (initial != null) back() else target = null }) { target = null; reload++ }
        // Returning early keeps the list's BackHandler and Scaffold out of composition, so only
        // the editor's back handling is active.
        return
    }
    BackHandler(onBack = back)
    Scaffold(topBar = { TopAppBar(title = { Text("Çıktı Tasarımı") }, navigationIcon = { IconButton({ back() }) { Icon(Icons.Default.ArrowBack, "Geri") } }, actions = { IconButton({ reload++ }) { Icon(Icons.Default.Refresh, "Yenile") } }) }) { pad ->
        LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(16.dp)) {
            // A load error is shown above any data still held from an earlier successful load.
            error?.let { item { Text(it, color = TextDuty) } }
            data?.let { root ->
                stage2Group(sArray(root, "expenseFolders").map(::sObj), "GİDER KLASÖRLERİ", target, { sStr(it, "key") }, { sStr(it, "name") }, { row -> printStatus(row) })
                // Empty type or VAT values are dropped before joining. For example, type "A", an
                // empty vatRate and the status "Aktif" produce "A · Aktif".
                stage2Group(sArray(root, "expenseItems").map(::sObj), "MASRAF KALEMLERİ", target, { sStr(it, "key") }, { sStr(it, "name") }, { row -> listOfNotNull(sStr(row, "type").takeIf(String::isNotEmpty), sStr(row, "vatRate").takeIf(String::isNotEmpty), printStatus(row)).joinToString(" · ") })
                // An account with an empty currency is shown as "TRY".
                stage2Group(sArray(root, "immediateCollectionAccounts").map(::sObj), "TAHSİLAT KASA / BANKA HESAPLARI", target, { sStr(it, "key") }, { sStr(it, "name") }, { row -> "${sStr(row, "currency").ifEmpty { "TRY" }} · ${printStatus(row)}" })
                stage2Group(sArray(root, "collectionBankAccounts").map(::sObj), "TAHSİLAT BANKA HESAPLARI (EFT)", target, { sStr(it, "key") }, { sStr(it, "name") }, { row -> "${sStr(row, "currency").ifEmpty { "TRY" }} · ${printStatus(row)}" })
                stage2Group(sArray(root, "emailAccounts").map(::sObj), "E-POSTA HESAPLARI", target, { sStr(it, "key") }, { sStr(it, "name") }, { row -> "${sStr(row, "fromEmail")} · ${printStatus(row)}" })
            } ?: item { if (error == null) Text("Yükleniyor...", color = TextSub) }
        }
    }
}

/**
 * The text depends on both flags. Active and default gives "Aktif · Varsayılan", while inactive
 * and not default gives just "Pasif".
 */
internal fun printStatus(row: JsonObject) = (if (sBool(row, "isActive")) "Aktif" else "Pasif") + if (sBool(row, "isDefault")) " · Varsayılan" else ""

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PrintDesignEditor(target: PrintDesignTarget, close: () -> Unit, saved: () -> Unit) {
    val scope = ApiProvider.currentScope
    val base = ApiProvider.baseURL
    val coroutine = rememberCoroutineScope()
    var loaded by remember(target, scope, base) { mutableStateOf<PrintDesignForm?>(null) }
    // The raw state object is kept so the save button can write its own errors into the same
    // message that is shown for load failures.
    val errorState = remember(target, scope, base) { mutableStateOf<String?>(null) }
    var loadError by errorState
    // busy is not keyed on the target. The save button receives the state object and sets it, and
    // every input reads it through saving.
    val busy = remember { mutableStateOf(false) }
    var saving by busy
    var preview by remember { mutableStateOf(false) }
    val values = remember(target, scope, base) { mutableStateMapOf<String, String>() }
    // Replaced with a new immutable set on every change, because assigning the value is what
    // triggers recomposition.
    val enabled = remember(target, scope, base) { mutableStateOf(setOf<String>()) }
    val order = remember(target, scope, base) { mutableStateOf(listOf<String>()) }
    // True while the session and server the editor was opened for are still active
    fun current() = scope == ApiProvider.currentScope && base == ApiProvider.baseURL
    LaunchedEffect(target, scope, base) {
        try {
            val form = ApiProvider.api.printDesignForm(target.kind, target.id)
            // A form that arrives after the session or server changed is discarded without
            // touching any state.
            if (!current()) return@LaunchedEffect
            form.fields.forEach { values[it.key] = it.value }
            enabled.value = form.selected.toSet()
            // Saved order comes first, then any available blocks it lacks, and distinct keeps each
            // key's first position. For example, order [a, b] with available [b, c] gives [a, b,
            // c].
            order.value = (form.order + form.available.map { it.key }).distinct()
            // loaded is set last, so the fields render only after values, enabled and order are
            // filled.
            loaded = form
        } catch (cause: CancellationException) { throw cause } catch (cause: Exception) {
            loadError = userMessage(cause, "Çıktı formu yüklenemedi.")
        }
    }
    // Back is ignored while a save is in progress.
    BackHandler { if (!saving) close() }
    Scaffold(topBar = { TopAppBar(title = { Column { Text(printDesignTitle(target.kind), maxLines = 1, overflow = TextOverflow.Ellipsis); Text(target.title, style = MaterialTheme.typography.labelSmall, color = TextSub, maxLines = 1, overflow = TextOverflow.Ellipsis) } }, navigationIcon = { IconButton(onClick = { if (!saving) close() }, enabled = !saving) { Icon(Icons.Default.ArrowBack, "Geri") } }) }) { pad ->
        LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            loadError?.let { item { Text(it, color = TextDuty) } }
            // Until the form arrives, this shows either the loading text or nothing beside the
            // error, and stops building the list.
            val form = loaded ?: return@LazyColumn item { if (loadError == null) Text("Çıktı formu yükleniyor...", color = TextSub) }
            item { Text("Başlık, açıklama ve yazı stili bu çıktıya özeldir. Renk ve logo ayarları şirket genel sözleşmesi olarak korunur.", style = MaterialTheme.typography.bodySmall, color = TextSub) }
            // Only the footer field is multi-line, with at least three lines; every other field is
            // single-line.
            items(form.fields) { field ->
                OutlinedTextField(value = values[field.key].orEmpty(), onValueChange = { values[field.key] = it }, label = { Text(field.label) }, singleLine = field.key != "footer", minLines = if (field.key == "footer") 3 else 1, modifier = Modifier.fillMaxWidth(), enabled = !saving)
            }
            item { Card(onClick = { if (!saving) preview = !preview }) { Row(Modifier.fillMaxWidth().padding(16.dp), Arrangement.SpaceBetween) { Text(if (preview) "Önizlemeyi sakla" else "Hesaplama önizlemesi yap") } } }
            preview.takeIf { it }?.let {
                // Counts enabled keys against the number of available blocks, for example "Seçilen
                // 2/5 blok".
                item { Text("Seçilen ${enabled.value.size}/${form.available.size} blok", style = MaterialTheme.typography.labelMedium, color = TextSub) }
                items(form.available) { option ->
                    val on = option.key in enabled.value
                    // Toggling copies the set and assigns the copy, so a click during a save
                    // leaves the selection unchanged.
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) { Checkbox(on, { if (!saving) enabled.value = enabled.value.toMutableSet().apply { if (on) remove(option.key) else add(option.key) } }); Column(Modifier.weight(1f)) { Text(option.label, fontWeight = FontWeight.Medium); Text(option.description, style = MaterialTheme.typography.labelSmall, color = TextSub, maxLines = 2, overflow = TextOverflow.Ellipsis) } }
                }
            }
            // The save button is offered only when there is a current session scope; it receives
            // all editor state and the saved callback.
            scope?.let { identity -> item { with(PrintDesignSaveButton(coroutine, identity, base, busy, errorState, target, form, values, saved, enabled, order)) { invoke() } } }
            item { TextButton({ close() }, enabled = !saving) { Text("Çıktıyı kaydetmeden kapat") } }
        }
    }
}

/**
 * Any kind not listed falls back to the same title as "expenses".
 */
private fun printDesignTitle(kind: String) = when (kind) { "expenses" -> "Gider Çıktısı"; "folders" -> "Klasör Çıktısı"; "expense-items" -> "Masraf Kalemi Çıktısı"; "immediate-accounts" -> "Anlık Tahsilat Çıktısı"; "bank-accounts" -> "Banka Tahsilat Çıktısı"; "email-accounts" -> "E-Posta Çıktısı"; else -> "Gider Çıktısı" }
