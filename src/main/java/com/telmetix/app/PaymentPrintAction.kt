/*
 * Prints documents that carry title and html fields, and builds such a document for an expense
 * payment receipt.
 */
package com.telmetix.app

import android.content.Context
import android.text.TextUtils
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

/**
 * Reads title and html from doc and passes a callback that stores a message in errorState.
 */
internal class PrintAction(private val context: Context, private val doc: JsonObject, private val errorState: MutableState<String>) : (() -> Unit) { override fun invoke() { printServiceDocument(context, doc.sText("title"), doc.sText("html")) { errorState.value = "Yazdırma penceresi açılamadı." } } }

/** A stored expense payment's receipt as PrintAction prints it: its register, payee, amount, date and description. */
internal fun paymentReceipt(payment: JsonObject) = JsonObject().apply {
    val fields = listOf("Kasa" to "cashRegisterName", "Alıcı" to "payee", "Personel" to "personnelName", "Tutar" to "amount", "Tarih" to "date", "Açıklama" to "description")
    addProperty("title", "Ödeme makbuzu")
    // Blank fields are skipped and the rest keep the list order, with each value HTML-escaped. For
    // example, a payment with an empty description gets no Açıklama line.
    addProperty("html", "<html><head><meta charset=\"utf-8\"></head><body><h1>Ödeme makbuzu</h1>" +
        fields.filter { payment.text(it.second).isNotBlank() }.joinToString("") { (label, key) -> "<p><b>$label:</b> ${TextUtils.htmlEncode(payment.text(key))}</p>" } +
        "</body></html>")
}
