/*
 * Draws one row of the returns list. Each row has a label with the return number and a status
 * word, plus at most one action button. The index picks the entry from items, so it must be in
 * bounds. The buttons only write shared state: returnToPost, or the refund fields. The actual work
 * is left to the code that reads those states.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CashierReceipt
import com.telmetix.app.data.CashierReceiptReturn
import com.telmetix.app.data.MobileUsageMode
import com.telmetix.app.data.MobileUsagePolicy

internal class ReturnItemContent(
    private val items: List<CashierReceiptReturn>,
    private val sale: CashierReceipt,
    private val returnToPost: MutableState<CashierReceiptReturn?>,
    private val posting: MutableState<Boolean>,
    private val refundAmount: MutableState<String>,
    private val refundError: MutableState<String?>,
    private val refundOperation: MutableState<String>,
    private val refundTarget: MutableState<CashierReceiptReturn?>
) {
        @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
                val crr: CashierReceiptReturn = items[index]
                // A status of 1 shows Taslak. Every other value, not only 2, shows Kesinleşti.
                Text(
                    "${crr.returnNumber} · ${if (crr.status == 1) "Taslak" else "Kesinleşti"}"
                )
                // Both button branches also need the Sales.Returns.Post permission and a usage
                // mode other than Offline. A status-2 return on a sale whose paymentMethod is not
                // 1 gets no button.
                if (crr.status == 1 && ApiProvider.currentPermissions.contains("Sales.Returns.Post") && MobileUsagePolicy.mode.value != MobileUsageMode.Offline) {
                    CashierButton(
                        onClick = PostReturnOnClick(crr, returnToPost),
                        enabled = !posting.value,
                        content = { Text("Kesinleştir") }
                    )
                } else if (crr.status == 2 && sale.paymentMethod == 1 && ApiProvider.currentPermissions.contains("Sales.Returns.Post") && MobileUsagePolicy.mode.value != MobileUsageMode.Offline) {
                    CashierButton(
                        onClick = StartRefundOnClick(crr, refundAmount, refundError, refundOperation, refundTarget),
                        enabled = !posting.value,
                        content = { Text("Para İadesi") }
                    )
                }
    }
}
