/*
 * Loads a product's invoice history into shared state and reports failures as a message instead of
 * throwing.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import java.util.concurrent.CancellationException

internal suspend fun loadInvoiceHistory(
    id: Long,
    invoiceRows: MutableState<List<JsonObject>>,
    historyError: MutableState<String?>,
) {
    try {
        invoiceRows.value = ApiProvider.api.productInvoices(id).data
        historyError.value = null
    } catch (error: CancellationException) {
        // Cancellation is rethrown so a cancelled coroutine stops instead of showing an error.
        throw error
    } catch (_: Exception) {
        // On failure the previous rows stay in place.
        historyError.value = "Fatura geçmişi yüklenemedi."
    }
}
