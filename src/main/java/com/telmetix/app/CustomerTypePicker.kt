/*
 * Shows a required customer type picker built from the loaded choices object and stores the picked
 * id through a remembered handler.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject

/** Customer type picker for customer creation. */
internal class CustomerTypePicker(private val dayLocked: Boolean, private val choices: MutableState<JsonObject?>, private val customerType: MutableState<Long>, private val busy: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        ServiceChoicePicker(
            label = requiredLabel("Müşteri tipi"),
            choices = choices.value?.let { array(it, "customerTypes") }?.map { long(it, "id") to text(it, "label") } ?: emptyList(),
            selectedId = customerType.value,
            enabled = !busy.value && !dayLocked,
            onSelected = remember { CustomerTypeChangeHandler(customerType) }
        )
    }
}
