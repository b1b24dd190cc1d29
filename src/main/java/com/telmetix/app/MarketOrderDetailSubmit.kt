/*
 * Sends an order action to the market order API inside a coroutine, with shared states reporting
 * progress. Invoking sets saving and clears any old error before the call is launched. On success
 * the chosen action is cleared and the refresh counter is incremented; on failure a user message
 * is stored and the action is cleared too.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MarketOrderDetailSubmit(
    private val scope: CoroutineScope,
    private val saving: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val id: String,
    private val value: String,
    private val action: MutableState<String?>,
    private val refresh: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        saving.value = true
        error.value = null
        scope.launch {
            runCatching {
                // Only shipping sends carrier and tracking fields, left empty here.
                val body =
                    when (value) {
                        "ship" ->
                            mapOf(
                                "carrier" to "",
                                "trackingNumber" to "",
                            )
                        else -> emptyMap()
                    }
                ApiProvider.api.marketOrderAction(id, value, body)
            }.onSuccess {
                action.value = null
                refresh.value += 1
            }.onFailure { e ->
                error.value = e.userMessage("Sipariş güncellenemedi.")
                action.value = null
            }
            // Placed after both handlers so saving resets after success or failure.
            saving.value = false
        }
    }
}
