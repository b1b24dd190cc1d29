/*
 * Stores each input under the field's key in a new copy of the shared values map, replacing any
 * earlier entry.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CommercialField

internal class FieldValueChange(
    private val field: CommercialField,
    private val values: MutableState<Map<String, String>>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        values.value = values.value + (field.key to it)
    }
}
