/*
 * Renders one commercial form field of a lazy list by index. It reads the shared values map for
 * the field's current text. The district field gets special handling: its choices are rebuilt from
 * the selected city, and it stays disabled until a city is set.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.telmetix.app.data.AdminForm
import com.telmetix.app.data.CommercialField

private class MobileAdminScreenFieldItem(
    private val items: List<CommercialField>,
    private val model: AdminForm,
    private val enabled: Boolean,
    private val values: MutableState<Map<String, String>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        var field = items[index]
        // District choices follow the selected city.
        if (field.key == "district") {
            val city = values.value["city"]
            // If districts is null or has no entry for the city, get yields null and orEmpty gives
            // an empty list. For example, city "A" with no mapping offers no district choices.
            field = field.copy(choices = model.districts?.get(city).orEmpty())
        }
        // The value falls back to the field's own value when the map has no entry for its key.
        NativeCommercialField(
            field = field,
            value = values.value[field.key] ?: field.value,
            enabled =
                enabled &&
                    (
                        field.key != "district" ||
                            !values.value["city"].isNullOrBlank()
                    ),
            change = FieldChanged(field, model, values),
        )
    }
}
