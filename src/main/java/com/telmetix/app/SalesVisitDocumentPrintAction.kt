/*
 * Builds a JSON printout of a visit document and hands it to printDocument. When a print job is
 * returned and a session scope exists, a coroutine polls the job every second until it completes,
 * is cancelled or fails. Only a completed job records the document as sales-printed in
 * SalesFieldStore, and a failure there is written to the error state.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.SalesFieldStore
import com.telmetix.app.data.jsonRows
import com.telmetix.app.data.sText
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SalesVisitDocumentPrintAction(
    private val context: Context,
    private val document: VisitDocument,
    private val scope: MobileSessionScope?,
    private val coroutine: CoroutineScope,
    private val customer: JsonObject,
    private val number: String,
    private val status: String,
    private val total: BigDecimal,
    private val lines: List<JsonObject>,
    private val posted: MutableState<JsonObject?>,
    private val base: String,
    private val operation: String,
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        val printout = JsonObject()
        printout.addProperty("customerName", sText(customer, "customerName"))
        printout.addProperty("documentNumber", number)
        // Uses the posted record's date when one exists, otherwise the formatted local document
        // date.
        val postedDate = getSalesVisitDocumentPosted(posted)?.let { sText(it, "date") } ?: sfDate(document.date)
        printout.addProperty("documentDate", postedDate)
        printout.addProperty("status", status)
        printout.addProperty("grandTotal", total)
        // Lines without a unit price fall back to the expected unit price
        val printoutLines = lines.map { line ->
            val copy = line.deepCopy()
            // The deep copy keeps this fill-in from changing the caller's line objects.
            if (!copy.has("unitPrice")) copy.add("unitPrice", copy.get("expectedUnitPrice"))
            copy
        }
        printout.add("lines", jsonRows(printoutLines))
        // Documents whose serverId is not positive get a fixed suffix appended to the print label.
        val label = document.title + if (document.serverId > 0L) "" else " · Cihaz kaydı"
        val job = printDocument(context, label, printout)
        if (job != null && scope != null) {
            coroutine.launch {
                // Poll the print job until it ends; only a completed job marks the document as printed
                while (!job.isCompleted && !job.isCancelled && !job.isFailed) delay(1000L)
                // A cancelled or failed job leaves the loop without marking the document.
                if (job.isCompleted) {
                    runCatching { SalesFieldStore.markDocument(base, scope, "sales-printed", operation) }
                        .onFailure { setSalesVisitDocumentError(error, it.message) }
                }
            }
        }
    }
}
