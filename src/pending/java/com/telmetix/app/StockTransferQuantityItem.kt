package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

/**
 * Lazy-list item with the single-line quantity field.
 */
internal class /* Compose Anonymous function */StockTransferQuantityItem(
    private val quantityState: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemsIndexed: LazyItemScope) {
        // Quantity is held as a String, so partial input such as "1." or an empty field can be
        // shown as typed.
        val quantity: String =
            quantityValue(quantityState)
        // Cached once per group, so the field gets the same callback instance on every
        // recomposition.
        val onValueChange: Function1<String, Unit> = remember { StockTransferQuantitySetter(quantityState) }
        // KeyboardType.Decimal only chooses the keyboard. It does not stop other characters from
        // reaching onValueChange.
        OutlinedTextField(
            value = quantity,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Miktar") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal,
            ),
        )
    }
}
