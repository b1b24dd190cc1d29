/*
 * Offers the saved invoice's lines that the API lists as customer asset choices, as checkboxes in
 * a dialog that only its buttons can close. A LaunchedEffect keyed on the invoice loads the
 * choices. While they are null nothing is drawn, an empty result runs the skip action at once, and
 * a failed load shows the error under an empty list. The ticked line ids collect in
 * selectedAssets, which the save action receives, and both buttons are disabled while
 * assigningAssets is true.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import kotlin.coroutines.cancellation.CancellationException
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.design.KobiTextButton

/**
 * After a sales invoice is saved: its lines that can become the customer's service assets, to tick
 * and save ("Atla" goes on without them). With no such line it goes on at once.
 */
@Composable
internal fun InvoiceCustomerAssetsDialog(invoice: Long, assetInvoice: MutableState<Long?>, saved: (Long) -> Unit) {
    // Null means not loaded yet; keying on invoice makes another invoice start again with no rows
    // and no ticks.
    val choices = remember(invoice) { mutableStateOf<List<JsonObject>?>(null) }
    val selectedAssets = remember(invoice) { mutableStateOf(emptySet<Long>()) }
    // Unlike the two above these are not keyed on invoice, so a busy flag or an error carries over
    // if the invoice changes.
    val assigningAssets = remember { mutableStateOf(false) }
    val assetError = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // The same action serves an empty load and the Atla button.
    val skip = ClearAssetInvoiceAndSave(saved, invoice, assetInvoice)
    LaunchedEffect(invoice) {
        val result = runCatching { ApiProvider.api.invoiceCustomerAssetChoices(invoice) }
        val loadError = result.exceptionOrNull()
        // Cancellation is rethrown so that leaving the composition or a new invoice key ends the
        // effect instead of showing as a load error.
        if (loadError is CancellationException) throw loadError
        if (loadError != null) {
            assetError.value = loadError.userMessage("Müşteri varlıkları yüklenemedi.")
            // An empty list rather than null lets the dialog appear, so the error and Atla are
            // reachable.
            choices.value = emptyList()
            return@LaunchedEffect
        }
        val loaded = result.getOrThrow()
        // On an empty result choices stays null, so the dialog is never drawn.
        if (loaded.isEmpty()) skip() else choices.value = loaded
    }
    val rows = choices.value ?: return
    // Without a current session scope nothing is drawn, even with rows loaded.
    val sessionScope = ApiProvider.currentScope ?: return
    AlertDialog(
        onDismissRequest = {},
        title = { Text("Müşteri varlıkları") },
        text = {
            Column {
                rows.forEach { row ->
                    val lineId = row.long("id")
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(lineId in selectedAssets.value, AssetSelectionToggle(lineId, selectedAssets))
                        // Uses productName, falls back to name when that is blank, and shows empty
                        // text if both are blank.
                        Text(row.firstText("productName", "name"))
                    }
                }
                assetError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            KobiTextButton(
                AssignAssetsAction(scope, assigningAssets, assetError, sessionScope, invoice, saved, selectedAssets, assetInvoice),
                enabled = !assigningAssets.value && selectedAssets.value.isNotEmpty(),
            ) { Text("Kaydet") }
        },
        dismissButton = { KobiTextButton(skip, enabled = !assigningAssets.value) { Text("Atla") } },
    )
}
