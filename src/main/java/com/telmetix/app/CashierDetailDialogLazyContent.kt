/*
 * Fills a lazy column for the cashier sale detail dialog in one of three states: a loaded sale, a
 * failed load, or still loading. With a sale, it adds fixed rows for the header, divider, totals,
 * payments and print actions. These are followed by gated correction and return entries, one row
 * per recorded return, and a trailing error line. The dialog's mutable states are passed through
 * to the row composables, so edits made in a row are seen by the dialog and the other rows.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CashierReceipt
import com.telmetix.app.data.CashierReceiptReturn
import com.telmetix.app.data.MobileUsageMode
import com.telmetix.app.data.MobileUsagePolicy

internal class CashierDetailDialogLazyContent(
    private val sale: CashierReceipt?,
    private val error: MutableState<String?>,
    private val printContext: Context,
    private val posting: MutableState<Boolean>,
    private val showCorrection: MutableState<Boolean>,
    private val showCancellation: MutableState<Boolean>,
    private val showReturn: MutableState<Boolean>,
    private val returnToPost: MutableState<CashierReceiptReturn?>,
    private val refundAmount: MutableState<String>,
    private val refundError: MutableState<String?>,
    private val refundOperation: MutableState<String>,
    private val refundTarget: MutableState<CashierReceiptReturn?>,
    private val attempt: MutableIntState
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        val currentSale = sale
        if (currentSale != null) {
            // Each row is added with no key and no content type, so these fixed rows are tracked
            // by position.
            lazyColumn.item(null, null) {
                CashierDetailDialogHeader(currentSale)
            }
            lazyColumn.item(null, null) {
                CashierDetailDialogDivider()
            }
            lazyColumn.item(null, null) {
                CashierDetailDialogTotals(currentSale)
            }
            lazyColumn.item(null, null) {
                CashierDetailDialogPayments(currentSale)
            }
            lazyColumn.item(null, null) {
                CashierDetailDialogPrintActions(
                    error,
                    printContext,
                    currentSale,
                    posting
                )
            }
            // A sale with no rowVersion never gets the correction row, whatever its lines hold.
            if (currentSale.rowVersion != null) {
                // Correction and cancellation are offered only when every line is linked to a product.
                if (currentSale.lines.all { it.productId != null }) {
                    lazyColumn.item(null, null) {
                        CashierDetailDialogCorrectionActions(
                            showCorrection,
                            showCancellation,
                            posting
                        )
                    }
                }
            }
            // The return button needs both the return permission and a usage mode other than
            // Offline, and both are read when the list is built.
            if (ApiProvider.currentPermissions.contains("Sales.Returns.Create")) {
                val currentMode = MobileUsagePolicy.mode.value
                if (currentMode != MobileUsageMode.Offline) {
                    lazyColumn.item(null, null) {
                        // The button object is built with the shared flag and then invoked on this
                        // item scope.
                        CashierDetailDialogReturnButton(showReturn)(this)
                    }
                }
            }
            val returns = currentSale.returns
            // A null returns list becomes an empty list, so no return rows are added.
            val returnList = if (returns != null) {
                returns
            } else {
                emptyList()
            }
            // Rows are keyed by return id, so ids must be unique within the list, since a lazy
            // list rejects duplicate keys.
            lazyColumn.items(returnList, key = { it.id }) { returnItem ->
                CashierDetailDialogItemContent(
                    returnItem,
                    currentSale,
                    returnToPost,
                    posting,
                    refundAmount,
                    refundError,
                    refundOperation,
                    refundTarget
                )
            }
            val s = error.value
            if (s != null) {
                lazyColumn.item(null, null) {
                    CashierDetailDialogErrorText(s)
                }
            }
        } else if (error.value != null) {
            // Without a sale, an error shows a banner and a retry button that receives the attempt
            // counter.
            lazyColumn.item(null, null) {
                CashierDetailDialogErrorBanner(error)
            }
            lazyColumn.item(null, null) {
                CashierDetailDialogRetryButton(attempt)
            }
        } else {
            // With no sale and no error, the dialog is treated as still loading.
            lazyColumn.item(null, null) {
                CashierDetailDialogLoading()
            }
        }
    }
}
