/*
 * Sends a service ticket's order lines to the parts endpoint as one keyed write. The serialized
 * attempt is kept in pending so that a retry after a failure reuses it instead of building a new
 * one. The session scope is checked before and after the call. Success clears pending and calls
 * onSaved, and the finally block always resets the saving flags.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import java.util.concurrent.CancellationException
import retrofit2.HttpException

internal suspend fun saveServiceOrder(
    identity: MobileSessionScope,
    ticketId: Long,
    customerId: Long,
    discountAmount: Double?,
    onSaving: (Boolean) -> Unit,
    onSaved: () -> Unit,
    pending: MutableState<String?>,
    date: MutableState<String>,
    payment: MutableState<Int>,
    currency: MutableState<String>,
    rate: MutableState<String>,
    canDiscount: Boolean,
    lines: MutableState<List<DocumentLineState>>,
    error: MutableState<String?>,
    saving: MutableState<Boolean>,
) {
    try {
        requireServiceChanges()
        // Fails into the catch block if the API session has changed since the caller captured
        // identity.
        check(ApiProvider.currentScope == identity)
        // Reuse the stored attempt so a retry sends the same key.
        val existing = pending.value?.let { Gson().fromJson(it, SalesWriteAttempt::class.java) }
        // A new attempt is stored in pending before the request, so a network failure leaves it
        // for the next try. The discount is sent only when canDiscount is true and is null
        // otherwise.
        val attempt = existing ?: SalesWriteAttempt.create(mapOf(
            "sourceServiceTicketId" to ticketId,
            "customerId" to customerId,
            "orderNumber" to "",
            "orderDate" to date.value,
            "paymentMethod" to payment.value,
            "currencyCode" to currency.value,
            "exchangeRate" to decimal(rate.value),
            "documentDiscountAmount" to discountAmount.takeIf { canDiscount },
            "lines" to lines.value.map { line -> mapOf(
                "productId" to line.productId,
                "quantity" to exactQuantity(line.quantity),
                "vatEntryMode" to line.vatEntryMode,
                "manualDiscountRate" to decimal(line.discountRate),
                "manualUnitPrice" to decimalOrNull(line.unitPrice),
            ) },
        )).also { pending.value = Gson().toJson(it) }
        ApiProvider.api.createServiceParts(ticketId, attempt.key, attempt.body())
        // Checks the scope again after the await. If the session changed, pending is not cleared
        // and onSaved is not called.
        check(ApiProvider.currentScope == identity)
        pending.value = null
        onSaving(false)
        onSaved()
    } catch (exception: Exception) {
        // Cancellation is rethrown so the coroutine stops, and the pending attempt stays for
        // reuse.
        if (exception is CancellationException) throw exception
        val response = exception as? HttpException
        // A rejected request is dropped so the next save builds a fresh attempt.
        if (response?.code() in listOf(400, 422)) pending.value = null
        error.value = exception.userMessage("Sipariş kaydedilemedi. Aynı istekle tekrar deneyebilirsiniz.")
    } finally {
        saving.value = false
        onSaving(false)
    }
}
