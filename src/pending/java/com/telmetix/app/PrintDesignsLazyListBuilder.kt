/*
 * Turns three shared states into the rows of a lazy list, read afresh on each call. An error adds
 * a banner, and a progress bar shows only while neither data nor an error is set. Once data is
 * present, the templates, printers and branch printers each get a header and one row per entry,
 * followed by a footer.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sRows

/** Fills the print designs list: templates, printers and branch printers, or the error and loading rows. */
internal class PrintDesignsLazyListBuilder(
    private val errorState: MutableState<String?>,
    private val dataState: MutableState<JsonObject?>,
    private val targetState: MutableState<PrintDesignTarget?>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val error = errorState.value
        if (error != null) {
            scope.item { ErrorBanner(error) }
        }
        // An error with no data shows only the banner, never the progress bar.
        if (dataState.value == null && errorState.value == null) {
            scope.item { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
        }
        val data = dataState.value
        if (data != null) {
            // The state object itself, not its current value, is handed to each header and row.
            val design = targetState
            val canEdit = sBool(data, "canEdit")
            // canEdit gates the template rows; canPrinters gates both the printer and the branch
            // printer rows.
            val canPrinters = sBool(data, "canManagePrinters")
            scope.item { TemplatesHeader(canEdit, design) }
            val templates = sRows(data, "templates")
            // Each row is keyed by its full JSON text, so changing any field gives that row a new
            // key.
            scope.items(templates, key = { it.toString() }) { template ->
                TemplateItem(template, canEdit, design)
            }
            scope.item { PrintersHeader(canPrinters, design) }
            val printers = sRows(data, "printers")
            scope.items(printers, key = { it.toString() }) { printer ->
                PrinterItem(printer, canPrinters, design)
            }
            // This header takes no permission flag, though its rows still take canPrinters.
            scope.item { BranchPrintersHeader() }
            val branchPrinters = sRows(data, "branchPrinters")
            scope.items(branchPrinters, key = { it.toString() }) { branchPrinter ->
                BranchPrinterItem(branchPrinter, canPrinters, design)
            }
            scope.item { PrintDesignsFooter(data, canEdit, design) }
        }
    }

}
