/*
 * Callback that upserts a product record in shared state, matched on the value long("id") returns.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class ReplaceProduct(
    private val products: MutableState<List<JsonObject>>,
) : Function1<JsonObject, Unit> {
    override fun invoke(record: JsonObject) {
        // Every record whose id matches is removed and the new one is appended at the end, so the
        // product's position in the list moves.
        products.value =
            products.value.filterNot { product ->
                product.long("id") == record.long("id",
                )
            } + record
    }
}
