package com.telmetix.app

import android.content.Context
import android.print.PrintJob
import com.google.gson.JsonObject

/** Prints ready HTML; a print window that cannot open throws with the text to show. */
fun Context.printDocument(title: String, html: String): PrintJob? =
    printServiceDocument(this, title, html) { throw IllegalStateException("Yazdırma penceresi açılamadı.") }

/**
 * Prints a document kept on the device: its number, party, date, status and total, then its lines.
 * Gives null when the print window cannot open.
 */
fun printDocument(context: Context, title: String, document: JsonObject): PrintJob? =
    printServiceDocument(context, title, documentHtml(title, document)) {}

private fun escaped(value: String) = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

internal fun documentHtml(title: String, document: JsonObject): String {
    val rows = listOf(
        "Belge no" to document.firstText("documentNumber", "number", "orderNumber", "collectionNumber", "returnNumber"),
        "Cari" to document.firstText("customerName", "supplierName"),
        "Tarih" to document.firstText("documentDate", "date", "orderDate", "collectionDate", "returnDate"),
        "Durum" to document.firstText("status", "statusName"),
        "Toplam" to listOf(document.firstText("grandTotal", "sourceAmount"), document.text("currencyCode")).filter { it.isNotBlank() }.joinToString(" "),
    ).filter { it.second.isNotBlank() }
    val lines = document.array("lines").joinToString("") { line ->
        "<tr>" + listOf(
            line.firstText("productName", "name", "productCode"), line.text("quantity"),
            line.text("unitPrice"), line.firstText("lineTotal", "total"),
        ).joinToString("") { "<td>${escaped(it)}</td>" } + "</tr>"
    }
    return "<html><head><meta charset=\"utf-8\"></head><body><h1>${escaped(title)}</h1>" +
        rows.joinToString("") { (label, value) -> "<p><b>${escaped(label)}:</b> ${escaped(value)}</p>" } +
        (if (lines.isEmpty()) "" else "<table><tr><th>Ürün</th><th>Miktar</th><th>Birim fiyat</th><th>Tutar</th></tr>$lines</table>") +
        "</body></html>"
}
