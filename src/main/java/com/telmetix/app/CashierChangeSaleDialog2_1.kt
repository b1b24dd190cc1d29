/*
 * Cancels a cashier sale or corrects its line quantities on a coroutine, and reports progress
 * through the shared Compose states. A correction takes two confirms. The first sends a null
 * expected total and only stores the server's grand total in totalState. The second sends that
 * total back and, on success, calls saved. busyState is raised before the launch and cleared when
 * the call ends, and any error clears totalState so the next confirm starts over.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CashierCancelRequest
import com.telmetix.app.data.CashierCorrectionRequest
import com.telmetix.app.data.CashierLine
import com.telmetix.app.data.CashierReceipt
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Confirm action of the change-sale dialog: cancels the sale, or first previews and then saves a correction.
internal fun confirmCashierChangeSale(
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    totalState: MutableState<BigDecimal?>,
    cancelling: Boolean,
    id: Long,
    rowVersion: String,
    saved: () -> Unit,
    sale: CashierReceipt,
    reasonState: MutableState<String>,
    quantities: SnapshotStateList<String>,
) {
    busyState.value = true
    errorState.value = null
    // Read before the launch, so the request and the preview check below see the same value even
    // if totalState changes during the call.
    val expectedGrandTotal = totalState.value
    scope.launch {
        try {
            if (cancelling) {
                ApiProvider.api.cashierCancelSale(
                    id,
                    CashierCancelRequest(reason = reasonState.value.trim(), rowVersion = rowVersion),
                )
            } else {
                // quantities is indexed in step with sale.lines. A non-numeric entry makes toInt
                // throw, and a line with no productId fails checkNotNull; both end up in the
                // generic catch below.
                val result = ApiProvider.api.cashierCorrectSale(
                    id,
                    CashierCorrectionRequest(
                        rowVersion = rowVersion,
                        lines = sale.lines.mapIndexed { index, line ->
                            CashierLine(
                                productId = checkNotNull(line.productId),
                                quantity = quantities[index].toInt(),
                            )
                        },
                        expectedTotal = expectedGrandTotal,
                    ),
                )
                // For example, the first confirm stores a grandTotal such as 120.50, and the
                // second confirm sends 120.50 as expectedTotal and reaches saved().
                if (expectedGrandTotal == null) {
                    // İlk onayda yalnızca güncel toplamı göster.
                    totalState.value = result.grandTotal
                    return@launch
                }
            }
            saved()
        } catch (error: CancellationException) {
            // Coroutine cancellation is rethrown so it is not shown as a user error.
            throw error
        } catch (error: Exception) {
            // Clearing the total sends the next confirm back to the preview step.
            totalState.value = null
            errorState.value = error.userMessage("Satış değiştirilemedi.")
        } finally {
            // Also runs after the early return from the preview step.
            busyState.value = false
        }
    }
}
