/*
 * Builds and shows one route day's sales report. It reads a JSON snapshot and a cash balance from
 * SalesFieldStore, and re-reads them whenever the FieldDayStore revision changes. Visit documents
 * for the given day are sorted into rows by kind through the add extension below. A sale whose
 * collected amount has no matching collection document gets an extra collection row of its own.
 * The same sections then feed both an HTML page for printing and the on-screen Text list, and each
 * section total sums only the rows marked as counting.
 */
package com.telmetix.app

import android.text.TextUtils
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.google.gson.JsonObject
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.SalesFieldStore
import com.telmetix.app.data.SalesVisitPresentation
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sDecimal
import com.telmetix.app.data.sId
import com.telmetix.app.data.sObject
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import com.telmetix.design.KobiOutlinedButton
import java.math.BigDecimal

// Field-day sales report: builds the day's totals from the visit documents,
// renders them and offers a print action.
@Composable fun FieldDaySalesReport(
    base: String,
    scope: MobileSessionScope,
    permissions: Set<String>,
    day: String,
    closingFields: @Composable () -> Unit
      ) {
    val context = LocalContext.current
    val revision by FieldDayStore.revision.collectAsState()
    // Keying on revision makes a store update rebuild the snapshot. A missing snapshot becomes an
    // empty object, so every later sText or sObject lookup runs against empty data instead of
    // null.
    val root = remember(base, scope, permissions, revision) {
        SalesFieldStore.snapshot(base, scope, permissions) ?: JsonObject()
    }
    // A negative balance is clamped, so a balance of -50 is shown as 0 cash to hand over.
    val cash = remember(base, scope, permissions, revision) {
        (SalesFieldStore.cash(base, scope, permissions)?.sDecimal("balance") ?: BigDecimal.ZERO)
            .max(BigDecimal.ZERO)
    }
    val documents = visitDocuments(permissions, true)
    val selectedDocuments = documents.filter { it.visitDate == day }
    val route = root.sObject("route")
    val locations = route.sRows("customers")
        .associate { it.sId("customerId") to it.sText("customerName") }
    val summary = listOf(
        "Şirket" to root.sText("companyName"),
        "Şube" to root.sText("branchName"),
        "Rota" to route.sObject("route").sText("name"),
        "Satış temsilcisi" to root.sObject("account").sText("personnelName"),
        "Rota günü" to day.sfDate()
        )
    // Only the four kinds in contentSections are rendered. Rows of any other kind are stored here
    // but never shown. Within each kind, rows keep the order of the documents.
    val sections = LinkedHashMap<String, MutableList<FieldDayReportRow>>()
    selectedDocuments.forEach { document ->
        val fields = document.terms().toMap()
        val customer = locations[document.customerId].orEmpty()
        val created = fields["Oluşturma"].orEmpty()
        // Cancelled or rejected documents are still listed, but they are left out of the section
        // totals.
        val counts = !document.cancelled && !document.local.sBool("rejected")
        // The status is hidden only for a counting document that has a server id. Local or
        // excluded documents show their raw status.
        val status = if (counts && document.serverId > 0L) ""
        else document.status
        // When a refund has no payment-type field, it is labelled as cash.
        val paymentFallback = if (document.kind == "refund") "Nakit" else ""
        sections.add(
            customer,
            created,
            status,
            document.kind,
            document.number,
            fields["Ödeme tipi"] ?: paymentFallback,
            document.amount,
            counts
        )
        if (document.kind == "sale") {
            // A sale counts as collected if a same-day collection links to its operation id
            // (ignoring case) or carries its non-blank collection number. Because && binds tighter
            // than ||, the number check applies only when that number is not blank.
            val collected = selectedDocuments.any { collection ->
                collection.kind == "collection" &&
                (collection.server.sText("linkedSaleOperationId")
                     .equals(document.operation, ignoreCase = true) ||
                 document.collectionNumber.isNotBlank() &&
                 collection.number == document.collectionNumber)
            }
            if (!collected) {
                // Otherwise, the amount collected inside the sale body becomes a synthesized
                // collection row. Payment method id 2 is labelled card and any other value cash.
                // The row inherits the sale's counts flag.
                val amount = SalesVisitPresentation.saleCollected(document.body)
                if (amount.signum() > 0)
                    sections.add(
                        customer,
                        created,
                        status,
                        "collection",
                        document.collectionNumber,
                        if (document.body.sId("paymentMethod") == 2L) "Kredi kartı" else "Nakit",
                        amount,
                        counts
                    )
            }
        }
    }
    val contentSections = listOf(
        "sale" to "Satışlar",
        "collection" to "Tahsilatlar",
        "return" to "Satış iadeleri",
        "refund" to "Nakit iadeler"
    )
    // The flag is reset before each print attempt and set only by the onFailure callback.
    val printFailure = remember { mutableStateOf(false) }
    val print = {
        val html = buildString {
            append("<h1>Gün sonu özeti</h1>")
            // Only the values are escaped; the labels are fixed literals.
            summary.forEach { append("<p><b>${it.first}</b> ${htmlEscape(it.second)}</p>") }
            contentSections.forEach { (kind, title) ->
                val rows = sections[kind].orEmpty()
                append("<h2>$title</h2>")
                if (rows.isEmpty()) append("<p>Kayıt yok</p>")
                rows.forEach {
                    append(
                        "<p><b>${htmlEscape(it.number)} ${
                            it.amount.sfMoney()
                        }</b><br>${htmlEscape(it.detail)}</p>"
                    )
                }
                // For example, a counted row of 100 and a cancelled row of 40 both appear in the
                // list, but the total reads 100.
                if (rows.isNotEmpty())
                    append("<p>Toplam ${rows.filter { it.counts }.sumOf { it.amount }
                    .sfMoney()}</p>")
            }
            append("<h2>Teslim edilecek nakit ${cash.sfMoney()}</h2>")
        }
        printFailure.value = false
        printServiceDocument(context, "Gün sonu özeti", html, onFailure = {
            printFailure.value = true
        })
    }
    KobiOutlinedButton({ print() }) { Text("Yazdır") }
    if (printFailure.value) Text(
        "Yazdırma penceresi açılamadı.",
        color = MaterialTheme.colorScheme.error
    )
    summary.forEach { (label, value) -> Text("$label · ${value.ifBlank { "—" }}") }
    contentSections.forEach { (kind, title) ->
        val rows = sections[kind].orEmpty()
        Text(title, style = MaterialTheme.typography.titleSmall)
        if (rows.isEmpty()) Text("Kayıt yok")
        rows.forEach {
            // Blank parts are dropped, so a synthesized collection with no collection number shows
            // only its amount.
            Text(listOf(it.number, it.amount.sfMoney()).filter(
                String::isNotBlank
                                                               ).joinToString(" · "))
            Text(it.detail, style = MaterialTheme.typography.bodySmall)
        }
        if (rows.isNotEmpty())
            Text("Toplam ${rows.filter { it.counts }.sumOf { it.amount }.sfMoney()}")
    }
    closingFields()
    Text(
        "Teslim edilecek nakit  ${cash.sfMoney()}",
        style = MaterialTheme.typography.titleMedium
    )
}

fun MutableMap<String, MutableList<FieldDayReportRow>>.add(
    customer: String,
    created: String,
    status: String,
    kind: String,
    number: String,
    payment: String,
    amount: BigDecimal,
    counts: Boolean
      ) {
    // The list for a kind is created the first time that kind appears. The detail text joins
    // customer, creation time, payment and status with " · ", skipping any blank parts.
    getOrPut(kind) { mutableListOf() }.add(
        FieldDayReportRow(
            number,
            listOf(customer, created, payment, status).filter(
                String::isNotBlank
                                                            ).joinToString(" · "),
            amount,
            counts
        )
                                                       )
}

/**
 * TextUtils.htmlEncode escapes characters such as <, >, & and quotes, so document text cannot
 * inject markup into the printed page.
 */
private fun htmlEscape(value: String): String = TextUtils.htmlEncode(value)
