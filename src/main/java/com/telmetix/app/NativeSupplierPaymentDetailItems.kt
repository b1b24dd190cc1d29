/*
 * Renders a supplier payment's detail screen as lazy-list rows, from an object that a LazyColumn
 * calls with its scope. Every input is a Compose state holder owned by the caller, so each
 * recomposition reads current values and the class keeps no state of its own. The rows can show a
 * loading indicator, an error with a retry path, and a detail block. The detail block merges
 * fields from the payment object with the separately loaded detail object, then offers share, edit
 * and cancel actions that write back into the shared state.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

internal class NativeSupplierPaymentDetailItems(
    private val payment: JsonObject?,
    private val busy: MutableState<Boolean>,
    private val detail: MutableState<JsonObject?>,
    private val error: MutableState<String?>,
    private val refresh: MutableIntState,
    private val openingSupplier: MutableState<Boolean>,
    private val editing: MutableState<Boolean>,
    private val reason: MutableState<String>,
    private val cancelRequest: MutableState<Pair<String, String>?>,
    private val cancellation: MutableState<Boolean>,
    private val context: Context
) : (LazyListScope) -> Unit
{
	override fun invoke(lazyColumn: LazyListScope) 
    {
        // Because && binds tighter than ||, loading shows while busy, or before either detail or
        // error has arrived. During a busy reload it can sit above stale error or detail rows.
        if (busy.value || detail.value == null && error.value == null) 
            lazyColumn.item(content = supplierPaymentLoadingItem)
        
        // Error and detail are checked separately, so both rows can appear together.
        error.value?.let { message ->
            lazyColumn.item(content = errorContent(message, detail, refresh))
        }
        // The detail row needs both detail and payment to be non-null; a null payment shows
        // nothing even once detail has loaded.
        detail.value?.let { data ->
            payment?.let { payment ->
                lazyColumn.item {
                    Text(
                        sText(payment, "paymentNumber"),
                        style = MaterialTheme.typography.headlineSmall
                    )
                    val supplierText = sText(payment, "supplierCode") + " · " + sText(payment, "supplierName")
                    // The supplier name becomes a link only when the permission is held and
                    // supplierId is positive; otherwise it is plain text.
                    if (ApiProvider.currentPermissions.contains("Purchasing.Suppliers.View") && sId(payment, "supplierId") > 0) {
                        // Keying remember on the holder itself keeps the same click lambda across
                        // recompositions.
                        val openSupplier = remember(openingSupplier) { openSupplierAction(openingSupplier) }
                        TextButton(onClick = openSupplier, content = { Text(supplierText) })
                    } else {
                        Text(supplierText)
                    }
                    val currency = sText(payment, "currencyCode")
                    // Only rows with a blank value are dropped. The "TL" rows never drop because
                    // of their suffix, and status 2 shows "İptal" while any other value shows
                    // "Kesinleşmiş".
                    listOf(
                        "Ödeme tarihi" to sText(payment, "paymentDate"),
                        "Kaynak tutar" to "${sText(payment, "sourceAmount")} $currency",
                        "TL tutar" to "${sText(payment, "amountTry")} TL",
                        "Kapatılan borç" to "${sText(payment, "allocatedTry")} TL",
                        "Kalan borç" to "${sText(data, "remainingTry")} TL",
                        "Avans / fazla ödeme" to "${sText(payment, "unallocatedTry")} TL",
                        "Durum" to if (sId(payment, "status") == 2L) "İptal" else "Kesinleşmiş",
                        "Açıklama" to sText(payment, "note"),
                        "İptal nedeni" to sText(payment, "cancellationReason")
                    ).filter { it.second.isNotBlank() }.forEach { (label, value) -> Text("$label · $value") }
                    val phone = sText(data, "sharePhone")
                    val message = sText(data, "shareMessage")
                    // Sharing needs both the phone and the message to be non-empty.
                    if (phone.isNotEmpty() && message.isNotEmpty()) {
                        TextButton(enabled = !busy.value, onClick = shareAction(phone, message, this@item, context), content = sharePaymentLabel)
                    }
                    // The server-side flags decide whether edit and cancel appear, and every
                    // action is disabled while busy.
                    if (sBool(data, "canEdit")) {
                        val onEdit = remember(editing) { editAction(editing) }
                        TextButton(enabled = !busy.value, onClick = onEdit, content = editPaymentLabel)
                    }
                    if (sBool(data, "canCancel")) {
                        val onCancel = remember(reason, cancelRequest, cancellation) { cancelAction(cancelRequest, reason, cancellation) }
                        TextButton(enabled = !busy.value, onClick = onCancel, content = cancelPaymentLabel)
                    }
                }
            }
        }
    }
}
