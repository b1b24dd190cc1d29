/*
 * Validates the branch trade form and submits it as a JSON payload. Header fields are checked
 * first, then every line is parsed and checked. Any failure sets errorState and stops before
 * anything is sent. The finished payload goes to writeRoute along with the shared state holders
 * and a factory that wraps its argument in an Approval route.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope

internal class SubmitAction(
    private val otherState: MutableLongState,
    private val sellerState: MutableLongState,
    private val buyerState: MutableLongState,
    private val dateState: MutableState<String>,
    private val errorState: MutableState<String>,
    private val linesState: MutableState<List<BranchTradeLine>>,
    private val destination: BranchTradeRoute,
    private val attempts: MutableMap<String, String>,
    private val scope: CoroutineScope,
    private val dataState: MutableState<JsonObject>,
    private val savingState: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val approversSavedState: MutableState<Boolean>,
    private val refreshState: MutableIntState,
    private val historyState: MutableState<List<BranchTradeRoute>>,
    private val routeState: MutableState<BranchTradeRoute?>
) : () -> Unit {
    override fun invoke() {
        // The branch and both warehouse ids must be positive and the date must pass isValidDate;
        // otherwise no payload is built.
        if (otherState.longValue <= 0 || sellerState.longValue <= 0 || buyerState.longValue <= 0 || !dateState.value.isValidDate()) {
            errorState.value = "Şube, depo ve belge tarihini kontrol edin."
            return
        }
        val entries = JsonArray()
        linesState.value.forEach { line ->
            val quantity = branchDecimal(line.quantity)
            val price = branchDecimal(line.price)
            // Because forEach is inline, this return leaves invoke itself, so one bad line
            // discards every entry built so far; for example, a quantity or price that parses to 0
            // fails here.
            if (line.product <= 0 || quantity == null || quantity <= BigDecimal.ZERO || price == null || price <= BigDecimal.ZERO) {
                errorState.value = "Her satır için ürün, miktar ve birim fiyat girin."
                return
            }
            entries.add(JsonObject().apply {
                addProperty("productId", line.product)
                addProperty("quantity", quantity)
                addProperty("unitPrice", price)
            })
        }
        val payload = JsonObject().apply {
            addProperty("otherBranchId", otherState.longValue)
            // The cast requires destination to be a BranchTradeRoute.Order; its purchase flag
            // becomes isPurchase.
            addProperty("isPurchase", (destination as BranchTradeRoute.Order).purchase)
            addProperty("sellerWarehouseId", sellerState.longValue)
            addProperty("buyerWarehouseId", buyerState.longValue)
            addProperty("date", dateState.value)
            add("lines", entries)
        }
        // The empty string and true are forwarded as given, and the trailing lambda turns its
        // argument into an Approval route.
        attempts.writeRoute(
            scope,
            dataState,
            savingState,
            loadingState,
            identity,
            origin,
            errorState,
            approversSavedState,
            refreshState,
            historyState,
            routeState,
            "",
            payload,
            true
        ) { BranchTradeRoute.Approval(it) }
    }
}
