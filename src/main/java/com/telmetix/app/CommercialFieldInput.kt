/*
 * Renders one commercial field as a native input, marking its label when its key is a required
 * contract field, showing any edited value before the field's own value, and storing each change
 * under that key.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CommercialField

internal class CommercialFieldInput(
    private val field: CommercialField,
    private val ready: Boolean,
    private val values: MutableState<Map<String, String>>,
) {
    @Composable
    fun Content() {
        NativeCommercialField(
            field.copy(label = requiredLabel(field.label, field.key in requiredContractFields)),
            values.value[field.key] ?: field.value,
            ready,
            { input -> values.value = values.value + (field.key to input) },
        )
    }
}
