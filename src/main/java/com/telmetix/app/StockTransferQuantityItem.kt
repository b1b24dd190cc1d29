package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

/**
 * Lazy-list item with the single-line quantity field.
 */
internal class StockTransferQuantityItem(
    private val quantityState: MutableState<String>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Quantity is held as a String, so partial input such as "1." or an empty field can be
        // shown as typed. KeyboardType.Decimal only chooses the keyboard.
        OutlinedTextField(
            value = quantityValue(quantityState),
            onValueChange = remember { StockTransferQuantitySetter(quantityState) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Miktar") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
    }
}
