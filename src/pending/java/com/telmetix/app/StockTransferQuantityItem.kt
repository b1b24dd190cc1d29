package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composer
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
        composer.startReplaceGroup(1306614479)
        val quantityReference: MutableState<String> =
            quantityState
        val rememberedValue: Any? =
            composer.rememberedValue()
        // Cached once per group, so the field gets the same callback instance on every
        // recomposition.
        val onValueChange: Function1<String, Unit> = (if (rememberedValue == Composer.Empty) {
            val value: StockTransferQuantitySetter = StockTransferQuantitySetter(
                quantityReference,
            )
            composer.updateRememberedValue(value)
            value
        } else {
            rememberedValue
        }) as Function1<String, Unit>
        composer.endReplaceGroup()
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
            composer = composer,
            changed = 1573296,
            changed1 = 12779520,
        )
    }
}
