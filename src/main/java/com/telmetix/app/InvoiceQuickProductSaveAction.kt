/*
 * Validates the VAT rate, builds the product request once, then on a coroutine creates the product
 * and finds it in freshly fetched sales-invoice options, passing that JSON object to saved. The
 * request body, operation id and created id persist between taps, so retries reuse them. Busy
 * rises before launch and falls when the coroutine ends.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

internal class InvoiceQuickProductSaveAction(
    private val text: String,
    private val currency: String,
    private val scope: CoroutineScope,
    private val vat: MutableState<String>,
    private val error: MutableState<String?>,
    private val pending: MutableState<Map<String, Any?>?>,
    private val operation: MutableState<String>,
    private val unitId: MutableState<Long>,
    private val busy: MutableState<Boolean>,
    private val createdId: MutableState<Long?>,
    private val saved: (JsonObject) -> Unit
) : () -> Unit {

    override fun invoke() {
        val vatRate = decimalOrNull(vat.value)
        // A missing or out-of-range rate, such as 120, stops here before busy or the request
        // change.
        if (vatRate == null || vatRate < 0 || vatRate > 100) {
            error.value = "KDV oranını kontrol edin."
            return
        }
        // Built only on the first attempt, so later taps resend the same body and operation id
        // until a rejection clears them.
        if (pending.value == null) {
            pending.value = mapOf(
                "operationId" to operation.value,
                "text" to text,
                "unitId" to unitId.value,
                "vatRate" to vatRate,
                "currencyCode" to currency
            )
        }
        busy.value = true
        scope.launch {
            runCatching {
                // Skipped once an id is stored, so a retry after a failed options fetch does not
                // create the product again.
                if (createdId.value == null) {
                    val item = ApiProvider.api.createInvoiceProduct(operation.value, pending.value!!)
                    createdId.value = long(item, "id")
                }
                val options = ApiProvider.api.salesInvoiceOptions()
                val currentOptions = options.getAsJsonObject("data") ?: options
                // first throws if the new id is absent, and that is reported through onFailure
                // like other errors.
                currentOptions.getAsJsonArray("products").map { it.asJsonObject }.first {
                    long(it, "id") == createdId.value
                }
            }.onSuccess(saved).onFailure {
                // The reset on the last line is never reached here, so busy is cleared before
                // rethrowing.
                if (it is CancellationException) {
                    busy.value = false
                    throw it
                }
                // The product was rejected before it existed: retry later with a fresh request.
                if (it is HttpException && it.code() in listOf(400, 422) && createdId.value == null) {
                    pending.value = null
                    operation.value = UUID.randomUUID().toString()
                }
                error.value = it.userMessage("Ürün kaydedilemedi veya seçenekler yenilenemedi. Yeniden deneyebilirsiniz.")
            }
            busy.value = false
        }
    }
}
