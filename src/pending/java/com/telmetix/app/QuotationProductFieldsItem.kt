/*
 * Renders the quotation's editable fields and writes every edit back into shared state: form
 * values live in one JsonObject, the change reason in its own string, and product picks go to the
 * lines list through QuotationProductPicked. Each value edit swaps in an edited deep copy instead
 * of mutating the current object.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.google.gson.JsonObject
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

// List item with the product picker, PDF template, discounts, free text fields and the change reason.
internal class QuotationProductFieldsItem(
    private val products: List<JsonObject>,
    private val valuesState: MutableState<JsonObject>,
    private val id: Long?,
    private val reasonState: MutableState<String>,
    private val linesState: MutableState<List<JsonObject>>
) {
    // Replaces the form values with a copy that carries the new text for the key.
    private fun setValue(key: String, text: String) {
        // Editing the held object in place would leave the state comparing equal to itself, so no
        // change would be signalled; a new object makes the write count.
        valuesState.value = valuesState.value.deepCopy().apply { addProperty(key, text) }
    }

    @Composable
    fun LazyItemScope.Content() {
        // Selection stays at 0L, so the picker acts as an action rather than a stored value; if
        // two products share an id, associate keeps the last one.
        QuoteChoice("Ürün ekle", 0L, products.associate { product ->
            product.sId("id") to "${product.sText("code")} · ${product.sText("name")}"
        }, QuotationProductPicked(products, linesState))
        // Keyed on valuesState so the same callback survives recomposition; a pick of 2 stores
        // "compact" and any other key stores "standard".
        val onTemplate = remember(valuesState) {
            { picked: Long -> setValue("template", if (picked == 2L) "compact" else "standard") }
        }
        // The reverse mapping shows 1 for anything but "compact", including a missing or empty
        // template.
        QuoteChoice("PDF şablonu", if (valuesState.value.sText("template") == "compact") 2L else 1L, mapOf(1L to "Standart", 2L to "Kompakt"), onTemplate)
        val onDiscountRate = remember(valuesState) {
            { text: String -> setValue("discountRate", text) }
        }
        // The text is stored exactly as typed; nothing here parses or checks it as a number.
        QuoteNumber(valuesState.value.sText("discountRate"), "Genel indirim (%)", onDiscountRate)
        val onDiscountAmount = remember(valuesState) {
            { text: String -> setValue("discountAmount", text) }
        }
        QuoteNumber(valuesState.value.sText("discountAmount"), "Genel indirim tutarı", onDiscountAmount)
        // Adds one field per pair in quotationTextFields, each writing to its own key.
        for ((field, label) in quotationTextFields) {
            // The field is part of the key so every callback keeps writing to its own entry.
            val onValueChange = remember(valuesState, field) {
                { text: String -> setValue(field, text) }
            }
            OutlinedTextField(
                value = valuesState.value.sText(field),
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(label) }
            )
        }
        // The reason field appears only when id is set, meaning an existing record is being
        // edited.
        if (id != null) {
            val onReasonChange = remember(reasonState) {
                { text: String -> reasonState.value = text }
            }
            OutlinedTextField(
                value = reasonState.value,
                onValueChange = onReasonChange,
                label = { Text("Değişiklik nedeni") }
            )
        }
    }
}
