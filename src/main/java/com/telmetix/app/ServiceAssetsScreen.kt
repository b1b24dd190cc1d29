/*
 * Shows the service-asset screen, which is a list with a search, an asset's details with its
 * movement form, or a create/edit form, depending on the selected route. One LaunchedEffect loads
 * what the current route needs, and the nested write function sends every change. A write bumps
 * the refresh counter, which makes the effect load again. State is keyed on the session scope and
 * server, so switching either drops the old data. Every server result is applied only if
 * isCurrentScope still matches the values captured when the request began.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import com.telmetix.app.data.ServiceAssetRecord
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.LocalTextStyle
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CommercialChoice
import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceAssetDetails
import com.telmetix.app.data.ServiceAssetEditor
import com.telmetix.app.data.ServiceAssetsList
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServiceAssetsScreen(back: () -> Unit, route: ServiceAssetRoute = ServiceAssetRoute()) {
    // Both are read again on each recomposition and used as remember keys, so a session or server
    // change resets all keyed state below.
    val scope = ApiProvider.currentScope; val origin = ApiProvider.baseURL
    // The route parameter is only the starting point, and in-screen navigation replaces
    // selectedRoute.value. A new route argument restarts from it.
    val selectedRoute = remember(scope, origin, route) { mutableStateOf(route) }
    val search = remember(scope, origin, route) { mutableStateOf(route.search) }
    val listing = remember(scope, origin) { mutableStateOf<ServiceAssetsList?>(null) }
    // Keying on selectedRoute.value clears details, form data and movement inputs on every
    // navigation, so a stale asset is never shown under a new route.
    val details = remember(scope, origin, selectedRoute.value) { mutableStateOf<ServiceAssetDetails?>(null) }
    val editor = remember(scope, origin, selectedRoute.value) { mutableStateOf<ServiceAssetEditor?>(null) }
    val values = remember(scope, origin, selectedRoute.value) { mutableStateOf<Map<String, String>>(emptyMap()) }
    val movementValues = remember(scope, origin, selectedRoute.value) { mutableStateOf<Map<String, String>>(emptyMap()) }
    // A UUID passed with each write. It is replaced only after a successful write, so retrying
    // after a failure sends the same token again.
    val operationToken = remember(scope, origin, selectedRoute.value) { mutableStateOf(UUID.randomUUID().toString()) }
    val error = remember(scope, origin) { mutableStateOf<String?>(null) }
    val status = remember(scope, origin) { mutableStateOf<String?>(null) }
    // Bumping this counter is the only way to reload the same route, because it is a
    // LaunchedEffect key.
    val refresh = remember { mutableIntStateOf(0) }
    // Not keyed, so loading and writing carry across route and scope changes until the running
    // work ends.
    val loading = remember { mutableStateOf(true) }
    val writing = remember { mutableStateOf(false) }
    val jobs = rememberCoroutineScope()
    // A null id means either the list or the form for a new asset, and the editing flag tells them
    // apart.
    val assetID = selectedRoute.value.id

    // When any key changes, the running load is cancelled and started again for the new route.
    LaunchedEffect(scope, origin, selectedRoute.value, refresh.intValue) {
        loading.value = true
        error.value = null
        try {
            if (selectedRoute.value.editing) {
                // A new asset asks for the blank form path, and an existing one asks for its own
                // form.
                val path = if (assetID == null) "api/v1/service/assets-management/form" else "api/v1/service/assets-management/$assetID/form"
                val value = ApiProvider.api.serviceAssetForm(path)
                if (isCurrentScope(scope, origin)) {
                    editor.value = value
                    // Seeds the inputs with each field's server value. User edits then replace
                    // entries in this map one key at a time.
                    values.value = value.fields.associate { it.key to it.value }
                }
            } else if (assetID != null) {
                val value = ApiProvider.api.serviceAssetDetails(assetID)
                if (isCurrentScope(scope, origin)) {
                    details.value = value
                    // Preselects the first offered action, or an empty string when the server
                    // offers none.
                    movementValues.value = mapOf("action" to value.actions.firstOrNull()?.value.orEmpty())
                }
            } else {
                // A blank or whitespace-only search is sent as null, so the server returns the
                // unfiltered list.
                val filter = selectedRoute.value.search.takeIf { it.isNotBlank() }
                val value = ApiProvider.api.serviceAssetsManagement(filter)
                if (isCurrentScope(scope, origin)) listing.value = value
            }
        } catch (error: CancellationException) { throw error } catch (failure: Exception) {
            if (isCurrentScope(scope, origin)) error.value = userMessage(failure, "Varlık bilgileri yüklenemedi.")
        } finally {
            // Cleared even when the result was dropped for a changed scope, so the progress bar
            // never stays stuck.
            loading.value = false
        }
    }

    // Sends one change and calls after with the saved record's id before reloading.
    fun write(path: String, token: String, input: JsonObject, message: String, after: (Long) -> Unit = {}) {
        // Silently ignores taps while a load or another write is running, or after the scope
        // changed. This prevents double submissions.
        if (loading.value || writing.value || !isCurrentScope(scope, origin)) return
        writing.value = true
        error.value = null
        status.value = null
        jobs.launch {
            try {
                val saved = ApiProvider.api.updateServiceAsset(path, token, input)
                if (isCurrentScope(scope, origin)) {
                    // A fresh token is issued only once the server accepted the write, so the next
                    // change is sent as a new operation.
                    operationToken.value = UUID.randomUUID().toString()
                    status.value = message
                    // For the editor this navigates to the saved asset. That route change already
                    // restarts the effect, and the refresh bump also covers the movement case,
                    // where the route stays the same.
                    after(saved.id)
                    refresh.intValue += 1
                }
            } catch (error: CancellationException) { throw error } catch (failure: Exception) {
                if (isCurrentScope(scope, origin)) error.value = userMessage(failure, "Varlık işlemi tamamlanamadı.")
            } finally { writing.value = false }
        }
    }

    // Back navigation. A write in progress blocks leaving. Example: opened on
    // ServiceAssetRoute(5), then edited. The first close returns to ServiceAssetRoute(5), which
    // equals route, so the next close calls back().
    fun close() {
        if (writing.value) return
        // Leaves the screen when the user is back at the route the screen was opened with, or on
        // the list.
        if (selectedRoute.value == route || (selectedRoute.value.id == null && !selectedRoute.value.editing)) return back()
        // Leaving the edit form of an existing asset returns to its details. Any other case
        // returns to the list with the current search text.
        if (selectedRoute.value.editing && assetID != null) {
            status.value = null; selectedRoute.value = ServiceAssetRoute(assetID)
        } else {
            status.value = null; selectedRoute.value = ServiceAssetRoute(search = search.value)
        }
    }
    // System back goes through close too, so during a write it is consumed and does nothing.
    BackHandler(onBack = ::close)
    // The top bar title follows the route. The add action appears only on the list. The refresh
    // action leaves the form when editing, instead of reloading it.
    Scaffold(topBar = { TopAppBar(title = {
        val title = when {
            selectedRoute.value.editing && assetID == null -> "Yeni fiziksel varlık"
            selectedRoute.value.editing -> "Varlığı düzenle"
            assetID != null -> details.value?.asset?.name ?: "Varlık detayı"
            else -> "Servis varlıkları"
        }
        Text(
            text = title,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }, navigationIcon = { IconButton(onClick = ::close, enabled = !writing.value) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } }, actions = {
        if (assetID == null && !selectedRoute.value.editing) IconButton(onClick = { status.value = null; selectedRoute.value = ServiceAssetRoute(editing = true) }, enabled = !loading.value && !writing.value) { Icon(Icons.Default.Add, "Yeni varlık") }
        IconButton(onClick = {
            if (selectedRoute.value.editing) selectedRoute.value = selectedRoute.value.copy(editing = false)
            else refresh.intValue += 1
        }, enabled = !loading.value && !writing.value) { Icon(Icons.Default.Refresh, null) }
    }) }) { padding ->
        val writable = !loading.value && !writing.value
        LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Marked as a polite live region so that accessibility services announce the success
            // message when it appears.
            if (status.value != null) item { Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer), modifier = Modifier.fillMaxWidth().semantics { liveRegion = LiveRegionMode.Polite }) { Text(status.value!!, color = MaterialTheme.colorScheme.onPrimaryContainer, modifier = Modifier.padding(14.dp)) } }
            if (loading.value) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
            // Retry only bumps the refresh counter, so it reloads whatever the current route
            // needs.
            error.value?.let { value -> item { InlineError(value) { refresh.intValue += 1 } } }
            when {
                // Cancel goes to ServiceAssetRoute(assetID), which is the details for an existing
                // asset and the list for a new one (null id). Saving posts to the collection path
                // for a new asset and to the asset's own path otherwise, then opens the saved id.
                selectedRoute.value.editing && editor.value != null -> assetEditorItems(editor.value!!.fields, editor.value!!.title, values.value, writable, {
                    values.value = it
                }, { selectedRoute.value = ServiceAssetRoute(assetID) }) { input -> write(if (assetID == null) "api/v1/service/assets-management" else "api/v1/service/assets-management/$assetID", operationToken.value, input, if (assetID == null) "Varlık yeni kayıt sırasını aldı." else "Varlık değişikliği kaydedildi.") { selectedRoute.value = ServiceAssetRoute(it) } }
                // Details plus the movement form. Movement writes pass no after callback, so the
                // screen stays here and reloads.
                assetID != null && details.value != null -> {
                    assetDetailvalue(details.value!!, writable)
                    item { CommercialSectionTitle("Konum hareketi", "Servis bölgesi, müşteri zimmeti veya tamir akışı müşteri hesabına mali kayıt yazmaz.") }
                    movementForm(details.value!!, movementValues.value, writable, { movementValues.value = it }) { input -> write("api/v1/service/assets-management/$assetID/movement", operationToken.value, input, "Varlık hareketi kaydedildi.") }
                }
                // While the form or details are still null, only the progress bar or error item
                // above is shown.
                selectedRoute.value.editing || assetID != null -> {}
                else -> {
                    // List view. The search text is applied only through the keyboard search
                    // action or the filter button, and each creates a new route that triggers a
                    // load. Typing alone never fetches.
                    assetOverview(listing.value)
                    item { OutlinedTextField(search.value, { search.value = it }, Modifier.fillMaxWidth(), enabled = writable, singleLine = true, textStyle = LocalTextStyle.current.copy(fontSize = MaterialTheme.typography.bodyLarge.fontSize), label = { Text("Seri, varlık veya model") }, leadingIcon = { Icon(Icons.Default.Search, null) }, shape = RoundedCornerShape(18.dp), keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search), keyboardActions = KeyboardActions(onSearch = { selectedRoute.value = ServiceAssetRoute(search = search.value) })) }
                    item { ElevatedButton({ selectedRoute.value = ServiceAssetRoute(search = search.value) }, Modifier.fillMaxWidth(), enabled = writable) { Icon(Icons.Default.Tune, null); Spacer(Modifier.width(8.dp)); Text("Filtrele", fontSize = MaterialTheme.typography.bodyLarge.fontSize) } }
                    val records = listing.value?.assets.orEmpty()
                    // The empty state waits for loading to finish, so it does not flash before the
                    // first result arrives.
                    if (records.isEmpty() && !loading.value) item { EmptySurface("Henüz fiziksel varlık yok", "Lisans veya fiziksel hizmet varlığı eklediğinizde konumu, zimmeti ve tamir hareketleri burada görünür.") { Button({ selectedRoute.value = ServiceAssetRoute(editing = true) }, enabled = writable) { Text("Yeni varlık", fontSize = MaterialTheme.typography.bodyLarge.fontSize) } } }
                    // Keyed by asset id, so rows keep their identity when a reload reorders the
                    // list.
                    items(records, key = { it.id }) { asset -> ServiceAssetRow(asset, writable) { selectedRoute.value = ServiceAssetRoute(asset.id) } }
                }
            }
        }
    }
}

// Results are applied only while the session scope and server are still the ones the request started with.
private fun isCurrentScope(scope: MobileSessionScope?, origin: String?): Boolean =
    scope == ApiProvider.currentScope && origin == ApiProvider.baseURL

/**
 * Builds the movement form in this order: action, then for an assignment a customer and an
 * optional contract, then a note. It requires a non-empty actions list, because first() throws on
 * an empty one, and movementForm checks this first.
 */
private fun assetMovementFields(model: ServiceAssetDetails, assigning: Boolean): List<CommercialField> = buildList {
    add(CommercialField("action", "İşlem", "choice", model.actions.first().value, model.actions, null))
    if (assigning) {
        // An empty-value choice comes first, so no customer is picked until the user chooses one.
        add(CommercialField("customerId", "Zimmetlenecek müşteri", "choice", "", listOf(CommercialChoice("", "Seçin")) + model.customers, null))
        // The contract field appears only when the server offers contracts, and its empty choice
        // means no link.
        if (model.contracts.isNotEmpty()) add(CommercialField("contractRevisionId", "Kontrat revizyonu", "choice", "", listOf(CommercialChoice("", "Kontrat bağlantısı yok")) + model.contracts, "Kontrat bağlantısı mali kayıt oluşturmaz."))
    }
    add(CommercialField("note", "İşlem notu", "multiline", "", null, null))
}

/**
 * Values 1 to 3 get their own label. Every other value, 0 included, shows the no-location text.
 */
private fun assetLocation(value: Int): String = when (value) {
    1 -> "Şubede"
    2 -> "Müşteride"
    3 -> "Tamirde"
    else -> "Henüz konum kaydı yok"
}

/**
 * Values 1 to 3 get their own label. Any other value falls to the last label, including values
 * outside the known range.
 */
private fun assetAction(value: Int): String = when (value) {
    1 -> "Müşteriye zimmetle / kurulum"
    2 -> "Tamir için geçici teslim al"
    3 -> "Müşteriye geri teslim et"
    else -> "Kalıcı geri al / zimmeti kapat"
}

// The list's head: how many assets the search found.
private fun LazyListScope.assetOverview(listing: ServiceAssetsList?) {
    // Counts only the assets this response returned. Nothing is shown while the listing is still
    // null.
    listing?.let { item { MutedText("${it.assets.size} fiziksel varlık") } }
}

// One asset of the list: name and code, brand / model / serial, and where it is.
@Composable
private fun ServiceAssetRow(asset: ServiceAssetRecord, enabled: Boolean, open: () -> Unit) {
    // The row cannot be opened while the screen is loading or writing.
    Card(Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = open)) {
        Column(Modifier.padding(14.dp)) {
            Text(asset.name, style = MaterialTheme.typography.titleMedium)
            // Null and blank parts are dropped before joining. For example, code "A1", brand null,
            // model "" and serial "S9" give "A1 · S9".
            MutedText(listOfNotNull(asset.code, asset.brand, asset.model, asset.serialNumber).filter { it.isNotBlank() }.joinToString(" · "))
            Text(assetLocation(asset.location))
        }
    }
}

// The asset's record and its movement history, newest first as the server sends it.
private fun LazyListScope.assetDetailvalue(details: ServiceAssetDetails, writable: Boolean) {
    item {
        AppCard {
            Text(details.asset.name, style = MaterialTheme.typography.titleMedium)
            MutedText(listOfNotNull(details.asset.code, details.asset.brand, details.asset.model, details.asset.serialNumber).filter { it.isNotBlank() }.joinToString(" · "))
            Text("Konum: ${assetLocation(details.asset.location)}")
            // The customer line is shown only when the server sends a non-blank name.
            details.customerName?.takeIf { it.isNotBlank() }?.let { Text("Müşteri: $it") }
        }
    }
    item { SectionTitle("Hareket geçmişi") }
    if (details.history.isEmpty()) item { MutedText("Henüz hareket kaydı yok.") }
    // Keyed by history entry id. The empty-history text above covers the case where this adds no
    // rows.
    items(details.history, key = { it.id }) { entry ->
        Column {
            Text("${assetAction(entry.action)} · ${assetLocation(entry.location)}")
            // The timestamp is shown as the server sends it, and a blank note or time is left out
            // of the join.
            MutedText(listOf(entry.atUtc, entry.note).filter { it.isNotBlank() }.joinToString(" · "))
        }
    }
}

// The asset form's fields and its save; a value the form rejects is shown above the buttons.
private fun LazyListScope.assetEditorItems(
    fields: List<CommercialField>,
    title: String?,
    values: Map<String, String>,
    enabled: Boolean,
    change: (Map<String, String>) -> Unit,
    cancel: () -> Unit,
    save: (JsonObject) -> Unit,
) {
    // The form title item is added only when the title is not blank.
    title?.takeIf { it.isNotBlank() }?.let { item { SectionTitle(it) } }
    // A field with no user entry shows its server value. Each edit passes up a new map with just
    // that key replaced.
    items(fields, key = { it.key }) { field ->
        NativeCommercialField(field, values[field.key] ?: field.value, enabled) { change(values + (field.key to it)) }
    }
    item {
        // The validation message lives inside this item, so it is not part of the screen's keyed
        // state.
        val invalid = remember { mutableStateOf<String?>(null) }
        invalid.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(cancel, enabled = enabled) { Text("Vazgeç") }
            // When commercialInput returns null, save is skipped, and the message it reports is
            // shown above the buttons. The message is cleared before each attempt.
            Button({ invalid.value = null; commercialInput(fields, values) { invalid.value = it }?.let(save) }, enabled = enabled) { Text("Kaydet") }
        }
    }
}

// The movement of the asset: the action, and for an assignment the customer (and contract).
private fun LazyListScope.movementForm(
    details: ServiceAssetDetails,
    values: Map<String, String>,
    writable: Boolean,
    change: (Map<String, String>) -> Unit,
    save: (JsonObject) -> Unit,
) {
    // Without any offered action nothing is drawn, which also keeps assetMovementFields from
    // calling first() on an empty list.
    if (details.actions.isEmpty()) return
    // Action value "1" adds the customer and contract fields. Changing the action rebuilds the
    // field list on the next composition.
    val fields = assetMovementFields(details, values["action"] == "1")
    // The "move_" prefix keeps these keys apart from the other items in the same LazyColumn.
    items(fields, key = { "move_${it.key}" }) { field ->
        NativeCommercialField(field, values[field.key] ?: field.value, writable) { change(values + (field.key to it)) }
    }
    item {
        val invalid = remember { mutableStateOf<String?>(null) }
        invalid.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button({
            invalid.value = null
            // The loaded details' rowVersion is added to every valid movement input before it is
            // sent.
            commercialInput(fields, values) { invalid.value = it }?.apply { addProperty("rowVersion", details.rowVersion) }?.let(save)
        }, Modifier.fillMaxWidth(), enabled = writable) { Text("Hareketi kaydet") }
    }
}

/**
 * An error card whose button runs the given retry action.
 */
@Composable
private fun InlineError(message: String, retry: () -> Unit) = AppCard {
    Text(message, color = MaterialTheme.colorScheme.error)
    TextButton(retry) { Text("Yeniden dene") }
}

/**
 * A card with a title, a muted explanation and a caller-supplied action below them.
 */
@Composable
private fun EmptySurface(title: String, text: String, action: @Composable () -> Unit) = AppCard {
    Text(title, style = MaterialTheme.typography.titleMedium)
    MutedText(text)
    action()
}

/**
 * A section title with a muted subtitle under it.
 */
@Composable
private fun CommercialSectionTitle(title: String, subtitle: String) = Column {
    SectionTitle(title)
    MutedText(subtitle)
}
