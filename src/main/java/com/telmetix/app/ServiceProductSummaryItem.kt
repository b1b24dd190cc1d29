/*
 * Wraps the product summary as a lazy list item, reading the products and their error from shared
 * state on each composition.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class ServiceProductSummaryItem(
    private val serviceProducts: MutableState<List<JsonObject>>,
    private val productsError: MutableState<String?>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override operator fun invoke(lazyItemScope: LazyItemScope) {
        // Reading both values here subscribes this item, so it recomposes whenever either state
        // changes.
        ServiceProductSummary(serviceProducts.value, productsError.value)
    }
}
