/*
 * Renders a clearable picker titled Kasa over the places list and stores the chosen id in placeId.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MainActivityKt_DocumentFormScreen_14_1_5(
    private val placeId: MutableState<Long?>,
    private val places: MutableState<List<com.google.gson.JsonObject>>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        // An unset placeId is passed to the picker as id 0L.
        JsonPicker("Kasa", places.value, placeId.value ?: 0L, allowClear = true, onSelected = { placeId.value = it })
    }
}
