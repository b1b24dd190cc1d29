/*
 * Shows stock transfers as a searchable list filtered by transfer type, opens one transfer's
 * read-only record, and runs a dialog that creates a transfer. The list screen holds the search
 * text, the type filter, the opened id and a revision counter. Search, type and revision restart
 * the fetch, and the opened id swaps the list for the record screen. The dialog reports a save
 * back by bumping the revision, which reloads the list. Loading and saving run in LaunchedEffect
 * blocks that rethrow cancellation and turn any other failure into a banner message.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.OptionItem
import java.util.UUID
import java.util.concurrent.CancellationException

// Stock transfers: the list filtered by type, one transfer's record, and the dialog that makes one.

internal fun stockTransferTypeLabel(type: Int): String = when (type) {
    // Maps a transfer's numeric type code to its display label; codes 1 to 5 each have their own
    // label and any other value gets the catch-all label.
    1 -> "Depolar arası transfer"
    2 -> "Şubeler arası transfer"
    3 -> "Araç yükleme"
    4 -> "Ek yükleme (araca)"
    5 -> "Stok geri alımı (araçtan)"
    else -> "Diğer"
}

/**
 * Condition codes 1 to 3 have labels and anything else falls back to the catch-all label; the
 * record screen shows the source and destination conditions side by side with these.
 */
private fun conditionLabel(condition: Int): String = when (condition) {
    1 -> "Kullanılabilir"
    2 -> "Hasarlı"
    3 -> "Karantina"
    else -> "Diğer"
}

/**
 * Thin accessors and setters over the dialog's MutableState holders, so a caller can read or write
 * a field without touching the state's value property; quantity stays as raw text here and is only
 * parsed with decimal() when the dialog saves.
 */
internal fun quantityValue(quantityState: MutableState<String>): String = quantityState.value
internal fun noteValue(noteState: MutableState<String>): String = noteState.value
internal fun sourceConditionValue(sourceConditionState: MutableState<Int>): Int = sourceConditionState.value
internal fun destinationConditionValue(destinationConditionState: MutableState<Int>): Int = destinationConditionState.value
internal fun setQuantity(quantityState: MutableState<String>, value: String) { quantityState.value = value }
internal fun setNote(noteState: MutableState<String>, value: String) { noteState.value = value }
internal fun setDestinationCondition(destinationConditionState: MutableState<Int>, condition: Int) { destinationConditionState.value = condition }
internal fun setSaving(savingState: MutableState<Boolean>, transferSaving: Boolean) { savingState.value = transferSaving }

/**
 * A function object that writes the chosen condition into the shared source-condition state,
 * usable wherever an (Int) -> Unit callback is expected.
 */
internal class StockTransferSourceConditionSetter(private val sourceConditionState: MutableState<Int>) : (Int) -> Unit {
    override fun invoke(condition: Int) { sourceConditionState.value = condition }
}

@Composable
internal fun StockTransfersSearchLabel() = Text("Transfer no, depo veya ürün ara")

/** One transfer's line in the list: number, type, warehouses and date. */
@Composable
private fun StockTransferRow(row: JsonObject, open: () -> Unit) {
    // The whole card is the click target; open comes from the list and records this row's id.
    Card(Modifier.fillMaxWidth().clickable(onClick = open)) {
        Column(Modifier.padding(14.dp)) {
            // A transfer with a blank number is titled by its id instead, so id 42 gives "Transfer
            // #42".
            Text(row.text("number").ifBlank { "Transfer #${row.long("id")}" }, fontWeight = FontWeight.SemiBold)
            Text(stockTransferTypeLabel(row.int("type")), color = Muted)
            Text("${row.text("sourceWarehouseName")} → ${row.text("destinationWarehouseName")}", color = Muted)
            // The date line is left out when the field is blank, so no empty Text is drawn.
            if (row.text("date").isNotBlank()) Text(row.text("date"), color = Muted)
        }
    }
}

@Composable
fun StockTransfersScreen(close: () -> Unit) {
    // search and type are plain MutableState objects because they are handed to the search field
    // and the type picker, which write them directly.
    val search = remember { mutableStateOf("") }
    val type = remember { mutableStateOf<Int?>(null) }
    val creating = remember { mutableStateOf(false) }
    var rows by remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    var opened by remember { mutableStateOf<Long?>(null) }
    // Bumped after a successful create so the fetch effect below reruns even though the filters
    // are unchanged.
    var revision by remember { mutableStateOf(0) }
    // Keyed on search text, type and revision: each keystroke or filter change cancels the running
    // request and starts a new one, and the cancellation is rethrown so it is never shown as an
    // error.
    LaunchedEffect(search.value, type.value, revision) {
        try {
            // Always asks for page 1; a search that is blank after trimming is sent as null, and
            // the type is passed through as is, including null before one is picked.
            rows = ApiProvider.api.stockTransfers(1, search.value.trim().ifBlank { null }, type.value).data
            // A successful load clears any earlier error, so the banner goes away once a retry
            // works.
            error = null
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            // On failure the previous rows stay on screen beneath the error banner.
            error = userMessage(failure, "Stok transferleri yüklenemedi.")
        }
    }
    // While a transfer is opened, its record screen replaces the list and the function returns
    // early; the state and fetch effect above stay composed, so closing the record shows the same
    // rows and filters without a new fetch.
    opened?.let { id -> NativeStockTransferRecord(id) { opened = null }; return }
    // Registered only while the list is showing, so back on the record screen goes to the record's
    // own handler.
    BackHandler(onBack = close)
    Scaffold(topBar = { PremiumTopBar("Stok transferleri", close) }) { inner ->
        LazyColumn(Modifier.fillMaxSize().padding(inner), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The create button appears only when the current permissions contain the
            // transfer-create permission.
            if ("Inventory.StockTransfers.Create" in ApiProvider.currentPermissions) item { TextButton(StockTransfersCreateAction(creating)) { Text("Yeni transfer") } }
            item { with(StockTransfersSearchField(search)) { Item() } }
            item { TransferTypePicker(type)(this) }
            error?.let { message -> item { ErrorBanner(message) } }
            // The empty-state text appears only without an error, so a failed load is not also
            // reported as having no records.
            if (rows.isEmpty() && error == null) item { Text("Kayıt bulunamadı.", color = Muted) }
            // Rows are keyed through TransferKeySelector so item identity holds across reloads;
            // tapping a row stores its id in opened.
            items(rows, key = TransferKeySelector) { row -> StockTransferRow(row) { opened = row.long("id") } }
        }
    }
    // The dialog is drawn over the list; dismissing it just hides it, while a save hides it and
    // bumps revision to reload the list.
    if (creating.value) StockTransferDialog({ creating.value = false }) { creating.value = false; revision++ }
}

@Composable
fun NativeStockTransferRecord(id: Long, close: () -> Unit) {
    // remember(id) gives fresh record and error state whenever a different id is shown, so an
    // earlier transfer's data does not carry over.
    var record by remember(id) { mutableStateOf<JsonObject?>(null) }
    var error by remember(id) { mutableStateOf<String?>(null) }
    // Loads once per id; a failure leaves record null, so only the error banner is shown.
    LaunchedEffect(id) {
        try {
            record = ApiProvider.api.stockTransfer(id)
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error = userMessage(failure, "Stok transferi yüklenemedi.")
        }
    }
    BackHandler(onBack = close)
    Scaffold(topBar = { PremiumTopBar("Stok transferi", close) }) { inner ->
        LazyColumn(Modifier.fillMaxSize().padding(inner), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            error?.let { message -> item { ErrorBanner(message) } }
            // Until the record arrives nothing more is added, leaving the list empty or holding
            // only the error banner.
            val row = record ?: return@LazyColumn
            item {
                // Same blank-number fallback as the list row, using the id this screen was given.
                InfoCard(row.text("number").ifBlank { "Transfer #$id" }, listOf(
                    "Tip" to stockTransferTypeLabel(row.int("type")),
                    "Kaynak depo" to row.text("sourceWarehouseName"),
                    "Hedef depo" to row.text("destinationWarehouseName"),
                    "Ürün" to row.text("productName"),
                    "Miktar" to row.text("quantity"),
                    "Durum" to "${conditionLabel(row.int("sourceCondition"))} → ${conditionLabel(row.int("destinationCondition"))}",
                    "Açıklama" to row.text("note"),
                    "Tarih" to row.text("date"),
                ))
            }
        }
    }
}

@Composable
fun StockTransferDialog(close: () -> Unit, saved: () -> Unit) {
    val error = remember { mutableStateOf<String?>(null) }
    val transferType = remember { mutableStateOf(0) }
    val warehouses = remember { mutableStateOf<List<OptionItem>>(emptyList()) }
    val source = remember { mutableStateOf(0L) }
    val destination = remember { mutableStateOf(0L) }
    val selectedProduct = remember { mutableStateOf<JsonObject?>(null) }
    val product = remember { mutableStateOf(0L) }
    val products = remember { mutableStateOf<List<OptionItem>>(emptyList()) }
    // Both conditions start at 1, the first labelled condition.
    val sourceCondition = remember { mutableStateOf(1) }
    val destinationCondition = remember { mutableStateOf(1) }
    val quantity = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    // Ids of the warehouses allowed as source or destination, filled from the options response
    // next to the full warehouse list.
    var sourceIds by remember { mutableStateOf(emptySet<Long>()) }
    var destinationIds by remember { mutableStateOf(emptySet<Long>()) }
    // Made once per dialog and sent with every save attempt from it, so a retry after a failure
    // reuses the same key.
    val writeKey = remember { UUID.randomUUID().toString() }
    // Loads warehouses and products once when the dialog opens; a failure only sets the error
    // message and leaves the lists empty.
    LaunchedEffect(Unit) {
        try {
            val options = ApiProvider.api.stockTransferOptions(true)
            val all = options.array("warehouses")
            warehouses.value = all.map { OptionItem(it.long("id"), it.text("name")) }
            // Each warehouse's canSend and canReceive flags split the same list into the source
            // and destination id sets.
            sourceIds = all.filter { it.bool("canSend", true) }.map { it.long("id") }.toSet()
            destinationIds = all.filter { it.bool("canReceive", true) }.map { it.long("id") }.toSet()
            products.value = options.array("products").map { OptionItem(it.long("id"), it.text("name")) }
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, "Transfer seçenekleri yüklenemedi.")
        }
    }
    // Setting saving to true starts a save here; the finally block sets it back, which reruns the
    // effect once more, and that run stops at the guard.
    LaunchedEffect(saving.value) {
        if (!saving.value) return@LaunchedEffect
        // Clears the previous failure before the new attempt.
        error.value = null
        try {
            // Ids and conditions are sent as they are, quantity is parsed from the typed text with
            // decimal(), and the note is trimmed.
            ApiProvider.api.createStockTransfer(writeKey, mapOf(
                "type" to transferType.value, "sourceWarehouseId" to source.value, "destinationWarehouseId" to destination.value,
                "productId" to product.value, "sourceCondition" to sourceCondition.value, "destinationCondition" to destinationCondition.value,
                "quantity" to quantity.value.decimal(), "note" to note.value.trim(),
            ))
            // saved() runs only when the request returns without throwing; on failure the dialog
            // stays open and shows the message.
            saved()
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, "Stok transferi kaydedilemedi.")
        } finally {
            // Reset in every outcome so the form can be submitted again after an error.
            saving.value = false
        }
    }
    // Outside taps and back do nothing while a save is running, because closing would leave the
    // composition and cancel the save effect; the platform default width is turned off so the card
    // can span the window, less its padding.
    Dialog(onDismissRequest = { if (!saving.value) close() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Card(Modifier.fillMaxWidth().padding(12.dp)) {
            // The same warehouse list is passed twice, once next to the source id set and once
            // next to the destination id set.
            StockTransferDialogContent(error, transferType, warehouses, sourceIds, source, destination, warehouses, destinationIds, true,
                selectedProduct, product, products, sourceCondition, destinationCondition, quantity, note, close, saving).Content()
        }
    }
}
