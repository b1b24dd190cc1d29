/*
 * Builds a sale payload from the selected products and saves it through saveVisit with the kind
 * "sale", storing the returned value in savedOperation. Each selected product becomes one line
 * with its id, name, code and unit symbol, a quantity read from quantities and an expected unit
 * price read from prices. The payload also carries total, the payment method and the collected
 * amount. Any exception raised while building or saving is caught and its message written to
 * error.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.jsonRows
import java.math.BigDecimal

internal class SalesVisitSalePageSaveAction(
    private val customer: JsonObject,
    private val permissions: Set<String>,
    private val changed: () -> Unit,
    private val confirm: MutableState<Boolean>,
    private val selected: List<JsonObject>,
    private val total: BigDecimal,
    private val amount: BigDecimal?,
    private val quantities: MutableState<Map<Long, String>>,
    private val prices: List<JsonObject>,
    private val payment: MutableIntState,
    private val savedOperation: MutableState<String?>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Cleared before saving, so the confirmation flag ends up false whether the save succeeds
        // or throws.
        confirm.value = false
        try {
            savedOperation.value = saveVisit(
                customer,
                permissions,
                "sale",
                JsonObject().apply {
                    add("lines", selected.map {
                        JsonObject().apply {
                            add("productId", it["id"])
                            add("productName", it["name"])
                            add("productCode", it["code"])
                            add("unitSymbol", it["unitSymbol"])
                            addProperty("quantity", saleQuantityOf(quantities, it))
                            addProperty("expectedUnitPrice", salePriceOf(prices, it))
                        }
                    }.jsonRows())
                    addProperty("expectedTotal", total)
                    addProperty("paymentMethod", payment.intValue)
                    // Payment method 3 records no collected amount.
                    addProperty("collectedTry", if (payment.intValue == 3) BigDecimal.ZERO else checkNotNull(amount))
                },
            )
            // Runs only after saveVisit returns; a thrown exception skips it.
            changed()
        } catch (e: Exception) {
            // This also catches checkNotNull: with a payment method other than 3 and a null
            // amount, the payload fails before saveVisit is called and error gets that message.
            error.value = e.message
        }
    }

}
