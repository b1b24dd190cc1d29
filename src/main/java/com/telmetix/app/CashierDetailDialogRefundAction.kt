/*
 * Posts a cash refund for one sale return when invoked, using an amount the caller has already
 * parsed. A null amount does nothing. Otherwise it marks posting, clears the previous refund error
 * and starts a coroutine that sends the operation text and amount to the sales API. On success it
 * clears the refund target and increments the attempt counter. On failure it stores a user
 * message, and posting is reset in every case.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CashierReceiptReturn
import com.telmetix.app.data.CashierRefundRequest
import com.telmetix.app.data.KobiSalesApi
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CashierDetailDialogRefundAction(
    private val amount: BigDecimal?,
    private val scope: CoroutineScope,
    private val posting: MutableState<Boolean>,
    private val refundError: MutableState<String?>,
    private val id: Long,
    private val item: CashierReceiptReturn,
    private val refundOperation: MutableState<String>,
    private val refundTarget: MutableState<CashierReceiptReturn?>,
    private val attempt: MutableIntState
) : Function0<Unit> {
    override fun invoke() {
        val payment = amount
        if (payment == null) {
            return
        }
        posting.value = true
        refundError.value = null
        scope.launch {
            try {
                val api: KobiSalesApi = ApiProvider.api
                val request = CashierRefundRequest(
                    refundOperation.value,
                    payment
                )
                api.cashierRefundReturn(id, item.id, request)
                refundTarget.value = null
                attempt.intValue = attempt.intValue + 1
            } catch (e: CancellationException) {
                // Cancellation is rethrown, so the coroutine ends as cancelled rather than showing
                // an error.
                throw e
            } catch (e: Exception) {
                refundError.value = userMessage(e, "Nakit geri ödeme kaydedilemedi.")
            } finally {
                posting.value = false
            }
        }
    }
}
