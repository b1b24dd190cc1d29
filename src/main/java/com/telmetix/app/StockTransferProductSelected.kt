/*
 * Builds a callback that keeps the whole picked product object and copies its "id" field into
 * product, so both states stay in step.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal fun stockTransferProductSelected(
    selectedProduct: MutableState<JsonObject?>,
    product: MutableState<Long>,
): (JsonObject) -> Unit = {
    selectedProduct.value = it
    product.value = it.long("id")
}
