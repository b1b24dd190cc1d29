/*
 * Switches the document to a target currency. It uses 1 for TRY and otherwise fetches the rate for
 * the document date, then converts each line's unit price from the old rate to the new one. The
 * new lines, rate and currency are stored only after all of that succeeds, so any failure leaves
 * them unchanged and sets an error.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import java.util.concurrent.CancellationException

internal suspend fun updateServiceExchangeRate(
    target: String,
    identity: MobileSessionScope,
    rate: MutableState<String>,
    date: MutableState<String>,
    lines: MutableState<List<DocumentLineState>>,
    currency: MutableState<String>,
    error: MutableState<String?>,
    rateLoading: MutableState<Boolean>,
) {
    try {
        // A null parse result for the current rate falls back to 1.0.
        val source = decimalOrNull(rate.value) ?: 1.0
        val nextRate = if (target == "TRY") 1.0 else ApiProvider.api.exchangeRate(target, date.value).rate
        check(ApiProvider.currentScope == identity)
        require(nextRate > 0)
        // Re-price every line from the old rate to the new one.
        val nextLines = lines.value.map { line ->
            val basePrice = decimalOrNull(line.unitPrice)
            line.copy(
                unitPrice = if (basePrice == null) "" else convertSalesAmount(basePrice, source, nextRate).toString(),
            )
        }
        lines.value = nextLines
        rate.value = nextRate.toString()
        currency.value = target
    } catch (failure: Exception) {
        if (failure is CancellationException) throw failure
        error.value = failure.userMessage("Kur dönüşümü yapılamadı.")
    } finally {
        // The loading flag is cleared on success, on failure and on cancellation.
        rateLoading.value = false
    }
}
