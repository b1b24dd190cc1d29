/*
 * Renders the quotation form's date, warehouse, payment, cash register and document kind fields
 * inside a lazy list item. Each field reads its current value through quotationFormValue(values)
 * and gets a handler bound to the same shared state. The date and warehouse fields always show,
 * and target decides which of the others appear.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText

internal class QuotationFormFieldsItem(
    private val values: MutableState<JsonObject>,
    private val warehouses: Map<Long, String>,
    private val target: Long?,
    private val form: JsonObject,
) {
    @Composable
    fun LazyItemScope.Content() {
        run {
            val date = sText(quotationFormValue(values), "date")
            // remember(values) keeps one handler across recompositions and builds a new one only
            // when the values state object changes.
            val handler = remember(values) { DateFieldHandler(values) }
            DateField(date, "Belge tarihi", handler)
        }
        run {
            val warehouseId = sId(quotationFormValue(values), "warehouseId")
            val handler = remember(values) { WarehouseFieldHandler(values) }
            QuoteChoice("Depo", warehouseId, warehouses, handler)
        }
        val items = payments
        // This is true for every target except 2, null included: target 3 or null shows payment,
        // and target 2 hides it.
        if (target == null || target != 2L) {
            val paymentId = sId(quotationFormValue(values), "paymentMethod")
            val handler = remember(values) { PaymentFieldHandler(values) }
            QuoteChoice("Ödeme şekli", paymentId, items, handler)
        }
        // Only target 3 shows the cash register and document kind choices.
        if (target != null && target == 3L) {
            val cashRegisterId = sId(quotationFormValue(values), "cashRegisterId")
            // The placeholder sits under key 0, but a cash register row with id 0 would replace
            // it, because the right-hand map wins on duplicate keys.
            val map = mapOf(0L to "Seçiniz") + sRows(form, "cashRegisters")
                .associate { sId(it, "id") to sText(it, "name") }
            val handler = remember(values) { CashRegisterFieldHandler(values) }
            QuoteChoice("Kasa", cashRegisterId, map, handler)
            val electronicKindId = sId(quotationFormValue(values), "electronicKind")
            val map2 = mapOf(1L to "e-Fatura", 2L to "e-Arşiv")
            val handler2 = remember(values) { DocumentKindFieldHandler(values) }
            QuoteChoice("Belge türü", electronicKindId, map2, handler2)
        }
    }

}
