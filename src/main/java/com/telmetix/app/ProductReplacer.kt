package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

/** Drops any product with the same id and appends the given one. */
private class ProductReplacer(
    private val products: MutableState<List<JsonObject>>,
) : Function1<JsonObject, Unit> {
    override fun invoke(product: JsonObject) {
        val id = product.long("id")
        // Every entry with this id is removed first, so the product appears once, at the end.
        products.value = products.value.filterNot { it.long("id") == id } + product
    }
}
