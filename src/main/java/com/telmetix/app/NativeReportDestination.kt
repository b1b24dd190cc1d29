/*
 * Checks a report export path and its filter map, then shows buttons that let the user pick a
 * target file through the system document picker and stream the server's export into it.
 * nativeReportFileRoute returns a NativeReportFileRoute only when the path segments, filter keys
 * and date values all fit the report's rules. NativeReportFileScreen wraps ReportExportActions in
 * a scaffold. ReportExportActions saves a copy of the filters before it opens a picker, and the
 * picker callback uses that copy once, so the buttons stay disabled until the picker returns and
 * while the download runs.
 */
package com.telmetix.app

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ApiProvider
import com.telmetix.design.KobiButton
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun nativeReportFileRoute(
    path: String,
    filters: Map<String, String>,
): NativeReportFileRoute? {
    // A leading slash makes parts[0] empty, so "/raporlar/<slug>/pdf" gives four parts: "",
    // "raporlar", "<slug>", "pdf".
    val parts = path.split('/')
    if (parts.size != 4 || parts[0].isNotEmpty() || parts[3] !in setOf("pdf", "excel")) {
        return null
    }
    val report = NativeReport.entries.firstOrNull { it.slug == parts[2] } ?: return null
    // Audit exports are accepted only under "yonetim" and only as Excel, and every other report
    // must be under "raporlar".
    if (report == NativeReport.Audit) {
        if (parts[1] != "yonetim" || parts[3] != "excel") return null
    } else if (parts[1] != "raporlar") {
        return null
    }
    // Required and optional keys together form the only accepted filter keys. For example, Aging
    // with "asOf" and "warehouseId" is rejected because "warehouseId" is allowed only for Stock.
    val requiredDates = when (report) {
        NativeReport.Sales, NativeReport.Profitability, NativeReport.PersonnelPayments ->
            setOf("from", "to")
        NativeReport.Aging -> setOf("asOf")
        else -> emptySet()
    }
    val optional = when (report) {
        NativeReport.Stock -> setOf("warehouseId")
        NativeReport.ProductFlow -> setOf("search")
        NativeReport.Audit -> setOf("search", "action")
        else -> emptySet()
    }
    val allowed = requiredDates + optional
    if (!filters.keys.containsAll(requiredDates) || filters.keys.any { it !in allowed }) return null
    // The required dates are known to be present after the key check, and each must parse in ISO
    // yyyy-MM-dd form.
    if (requiredDates.any { runCatching { LocalDate.parse(filters[it]) }.isFailure }) return null
    filters["warehouseId"]?.let {
        // warehouseId must be a positive Long, so "0", a negative number or non-numeric text all
        // return null.
        if ((it.toLongOrNull() ?: 0L) <= 0L) return null
    }
    return NativeReportFileRoute(report, parts[3], filters)
}

@Composable
internal fun NativeReportFileScreen(route: NativeReportFileRoute, close: () -> Unit) {
    Scaffold(topBar = { PremiumTopBar("Raporu dışa aktar", close) }) { inset ->
        Column(
            modifier = Modifier.padding(inset).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            ReportExportActions(route.report, route.filters, route.format)
        }
    }
}

@Composable
internal fun ReportExportActions(
    report: NativeReport,
    filters: Map<String, String>,
    requestedFormat: String? = null,
) {
    val permissions = ApiProvider.currentPermissions
    // A requested format hides the other button, while a null format, as in embedded use, shows
    // each format the permissions allow.
    val showPdf = report.pdfPermission in permissions && requestedFormat != "excel"
    val showExcel = report.excelPermission in permissions && requestedFormat != "pdf"
    if (!showPdf && !showExcel) {
        // The message appears only when the screen was opened for a specific format, and embedded
        // use shows nothing.
        if (requestedFormat != null) Text("Raporu dışa aktarma yetkiniz bulunmuyor.")
        return
    }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val saving = remember { mutableStateOf(false) }
    val saveError = remember { mutableStateOf<String?>(null) }
    val destinationScope = ApiProvider.currentScope
    val destinationOrigin = ApiProvider.baseURL
    // A change of server or session scope drops any export still waiting for a target file.
    val pendingFilters = remember(destinationOrigin, destinationScope) { mutableStateOf<Map<String, String>?>(null) }
    fun writeReport(uri: Uri?, format: String, mime: String) {
        // The saved filters are cleared before the null check, so a cancelled picker (null uri)
        // also re-enables the buttons. The filters taken at click time are used even if the
        // composable's filters have changed since.
        val reportFilters = pendingFilters.value
        pendingFilters.value = null
        if (uri == null || reportFilters == null) return
        scope.launch {
            saving.value = true
            saveError.value = null
            try {
                withContext(Dispatchers.IO) {
                    (if (report == NativeReport.Audit) ApiProvider.api.auditExport(reportFilters)
                    else ApiProvider.api.reportExport(report.slug, format, reportFilters)).use { body ->
                        check(body.contentType()?.toString()?.substringBefore(';') == mime)
                        // Origin and scope are checked again after the response arrives and before
                        // the file is opened, so an export from a different server or scope is
                        // never written.
                        check(
                            ApiProvider.baseURL == destinationOrigin &&
                                ApiProvider.currentScope == destinationScope,
                        )
                        // Mode "wt" truncates the file, so a longer existing file keeps no old
                        // bytes after the new content.
                        checkNotNull(context.contentResolver.openOutputStream(uri, "wt")).use { output ->
                            body.byteStream().copyTo(output)
                        }
                    }
                }
            } catch (error: Exception) {
                // Cancellation is rethrown so the coroutine can stop without showing a save error.
                if (error is CancellationException) throw error
                saveError.value = "Rapor kaydedilemedi. Bağlantıyı ve dışa aktarma yetkinizi kontrol edin."
            } finally {
                // The finally block resets saving after success, failure and cancellation alike.
                saving.value = false
            }
        }
    }
    val pdf = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) {
        writeReport(it, "pdf", "application/pdf")
    }
    val excel = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument(
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        ),
    ) {
        writeReport(
            it,
            "excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        )
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The filters must be stored before launch, because the picker callback writes nothing
        // when pendingFilters is null.
        if (showPdf) KobiButton(
            onClick = { pendingFilters.value = filters.toMap(); pdf.launch(report.slug + "-raporu.pdf") },
            enabled = !saving.value && pendingFilters.value == null,
            content = { Text("PDF") },
        )
        if (showExcel) KobiButton(
            onClick = {
                pendingFilters.value = filters.toMap()
                excel.launch(
                    report.slug + if (report == NativeReport.Audit) ".xlsx" else "-raporu.xlsx",
                )
            },
            enabled = !saving.value && pendingFilters.value == null,
            content = { Text("Excel") },
        )
    }
    saveError.value?.let {
        Text(it, color = MaterialTheme.colorScheme.error)
    }
}
