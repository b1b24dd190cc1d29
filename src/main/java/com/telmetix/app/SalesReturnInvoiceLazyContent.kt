/*
 * Builds the lazy-list content of the sales return form from shared Compose state, which is read
 * again on each invoke. An error item and a loading indicator come first when set, and while
 * loading nothing else is added. Otherwise a source invoice picker follows, and once the source id
 * is positive the detail fields, one card per return line, an optional validation message and the
 * save button are added. The picker writes the chosen id back into sourceInvoiceIdDelegate, and
 * each line card writes quantity edits back into linesDelegate.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class SalesReturnInvoiceLazyContent(
    private val existing: JsonObject?,
    private val validation: String?,
    private val errorDelegate: MutableState<String?>,
    private val loadingDelegate: MutableState<Boolean>,
    private val invoicesDelegate: MutableState<List<JsonObject>>,
    private val sourceInvoiceIdDelegate: MutableState<Long>,
    private val numberDelegate: MutableState<String>,
    private val dateDelegate: MutableState<String>,
    private val reasonDelegate: MutableState<String>,
    private val linesDelegate: MutableState<List<ReturnSourceLineState>>,
    private val editingReturnLineDelegate: MutableState<ReturnSourceLineState?>,
    private val savingDelegate: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        with(scope) {
            val error = errorDelegate.value
            // The error and loading checks are independent, so an error row can appear above the
            // progress indicator.
            if (error != null) item { SalesReturnInvoiceErrorItem(error) }
            if (loadingDelegate.value) item { SalesReturnInvoiceLoadingProgress() }
            if (!loadingDelegate.value) {
                item { SalesReturnInvoiceSourceMapHeading() }
                item {
                    // The picker gets existing as well as the list of invoices, and the selected
                    // id only flows back through onSelected.
                    SalesReturnInvoiceSourcePicker(
                        existing = existing,
                        invoices = invoicesDelegate.value,
                        sourceInvoiceId = sourceInvoiceIdDelegate.value,
                        onSelected = { selectedId ->
                            sourceInvoiceIdDelegate.value = selectedId
                        }
                    )
                }
                val sourceInvoiceId = sourceInvoiceIdDelegate.value
                // The form fields only appear once a source invoice has been chosen.
                if (sourceInvoiceId > 0) {
                    item { SalesReturnInvoiceDetailsHeading() }
                    // The number field is offered only when an existing invoice was passed in. A
                    // new return shows date, reason and lines without it.
                    if (existing != null) {
                        item { SalesReturnInvoiceNumberField(numberDelegate) }
                    }
                    item {
                        SalesReturnInvoiceDateField(dateDelegate)
                    }
                    item {
                        SalesReturnInvoiceReasonField(reasonDelegate)
                    }
                    item {
                        SalesReturnInvoiceItemsHeading()
                    }
                    // The list is read once, so the count, the keys, the content types and every
                    // item card all index the same list.
                    val lines = linesDelegate.value
                    // Each row's key is derived from its line through SalesReturnLineKey, so
                    // Compose can keep a row's state tied to its line rather than its position.
                    items(
                        count = lines.size,
                        key = SalesReturnInvoiceItemsKeyed(
                            SalesReturnLineKey,
                            lines
                        ),
                        contentType = SalesReturnInvoiceItemsContentTyped(
                            SalesReturnInvoiceItemsContentType,
                            lines
                        ),
                        itemContent = {
                            SalesReturnInvoiceItemContent(
                                lines,
                                editingReturnLineDelegate,
                                linesDelegate
                            )(this, it)
                        }
                    )
                    // validation is fixed when this object is built. When it is non-null it is
                    // shown here and is also passed to the save button.
                    if (validation != null) {
                        item { SalesReturnInvoiceValidationMessage(validation) }
                    }
                    item { SalesReturnInvoiceSaveButton(validation, savingDelegate) }
                }
            }
        }
    }
}
