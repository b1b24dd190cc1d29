/*
 * Shows a kept command that the server refused, next to the server's review of it, and lets the
 * user either send the device's record again or drop it, after a confirmation step. Every
 * remembered state is keyed by the command's operation id, so opening another command starts from
 * empty state. One loader is built from those states and the command. It runs once for each base,
 * scope and operation, and again from "Yeniden karşılaştır". The two choice buttons only set
 * confirm, and the dialog's "Onayla" then runs BusinessConflictReviewConfirmAction with the same
 * states.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.OfflineBusiness
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import com.telmetix.design.KobiTextButton

/**
 * A command kept on the device that the server refused: its record beside the server's comparison
 * (OfflineBusiness.review: the kind, the package it is checked against now, its revision) and the
 * device's record rebuilt on it, the choice between the two and its confirmation.
 */
@Composable
fun BusinessConflictReview(base: String, scope: MobileSessionScope, command: JsonObject, close: () -> Unit) {
    // The command must carry operationId, because every remember below is keyed by it.
    val operation = command.get("operationId").asString
    val tasks = rememberCoroutineScope()
    // null means no confirmation dialog is open; the value chosen by the buttons decides the
    // dialog's text and action.
    val confirm = remember(operation) { mutableStateOf<Boolean?>(null) }
    val busy = remember(operation) { mutableStateOf(false) }
    val error = remember(operation) { mutableStateOf<String?>(null) }
    val review = remember(operation) { mutableStateOf<JsonObject?>(null) }
    val replacement = remember(operation) { mutableStateOf<JsonObject?>(null) }
    // The same loader serves the first load and the "Yeniden karşılaştır" button, so both go
    // through one path with busy and error.
    val load = BusinessConflictReviewLaunchLoad(tasks, base, scope, operation, close, busy, error, review, replacement, command)
    // Runs the load again whenever base, scope or operation changes.
    LaunchedEffect(base, scope, operation) { load() }
    // Product names come from the review's packet. Until the review loads, the list is empty and
    // every snapshot shows as "#" plus its product id.
    val products = review.value?.getAsJsonObject("packet")?.let { OfflineBusiness.source(it, "products") }.orEmpty()
    OutlinedCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Falls back to the command's raw kind until the review supplies a title. The localId
            // is shown negated, so a stored -5 reads "Cihaz 5".
            Text(
                "${review.value?.getAsJsonObject("kind")?.get("title")?.asString ?: command.get("kind").asString} · Cihaz ${-command.get("localId").asLong}",
                style = MaterialTheme.typography.titleMedium
            )
            // The command's own error text is shown only when the command carries one.
            command.get("error")?.let { Text(it.asString, style = MaterialTheme.typography.bodySmall) }
            if (busy.value) CircularProgressIndicator()
            Text("Cihazdaki kayıt", style = MaterialTheme.typography.titleSmall)
            BusinessConflictFacts(command.getAsJsonObject("wire"), products)
            // The server-side record, the choice buttons and the re-compare button appear only
            // once a review has loaded.
            review.value?.let {
                HorizontalDivider()
                Text("Sunucudaki güncel bilgilerle", style = MaterialTheme.typography.titleSmall)
                // The heading is shown even when no rebuilt record came with the review.
                replacement.value?.let { BusinessConflictFacts(it, products) }
                Text(
                    "Cihazı kullan: kayıt güncel bilgilerle yeni işlem olarak gönderilir. Sunucuyu kullan: cihazdaki işlem gönderimden çekilir.",
                    style = MaterialTheme.typography.bodySmall
                )
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both choices are disabled while busy, so no decision can start while a load
                    // or send is running.
                    KobiOutlinedButton(BusinessConflictReviewConfirmFalse(confirm), Modifier.weight(1f), !busy.value) { Text("Sunucuyu kullan") }
                    KobiButton(BusinessConflictReviewConfirmTrue(confirm), Modifier.weight(1f), !busy.value) { Text("Cihazı kullan") }
                }
                KobiTextButton(load, enabled = !busy.value) { Text("Yeniden karşılaştır") }
            }
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            KobiTextButton(close, enabled = !busy.value) { Text("Kapat") }
        }
    }
    // true sends the device's record rebuilt on the current data; false drops the kept command.
    confirm.value?.let { device ->
        AppAlertDialog(
            onDismissRequest = BusinessConflictReviewClearConfirm(confirm),
            confirmButton = {
                KobiTextButton(
                    BusinessConflictReviewConfirmAction(tasks, confirm, busy, base, scope, operation, device, close, review, replacement, error)
                ) { Text("Onayla") }
            },
            dismissButton = { KobiTextButton(BusinessConflictReviewClearConfirm(confirm)) { Text("Vazgeç") } },
            title = { Text("Kararı onaylayın") },
            text = {
                Text(
                    if (device) "Kayıt güncel fiyat ve KDV ile yeniden hesaplanıp gönderilecek; özgün işlem geçmişte kalır."
                    else "Cihazdaki işlem gönderilmeyecek. Sunucudaki mevcut kayıtlar değişmeyecek."
                )
            }
        )
    }
}

/** The products with their VAT rates and the total a kept command was checked with. */
@Composable
private fun BusinessConflictFacts(wire: JsonObject, products: List<JsonObject>) {
    // The wire must have a body object, but the snapshot array may be missing, and then no product
    // lines are shown. Each snapshot is matched to a product by id; for example, productId 12 with
    // no match and vatRate 20 shows "#12 · KDV %20".
    wire.getAsJsonObject("body").getAsJsonArray("offlineProductSnapshots")?.map { it.asJsonObject }?.forEach { snapshot ->
        val product = products.firstOrNull { it.get("id")?.asLong == snapshot.get("productId").asLong }
        Text("${product?.let(::businessLabel) ?: "#" + snapshot.get("productId").asString} · KDV %${snapshot.get("vatRate").asString}")
    }
    // expectedTotal is read from the wire itself, not from its body.
    wire.get("expectedTotal")?.let { Text("Toplam: ${it.asString}") }
}
