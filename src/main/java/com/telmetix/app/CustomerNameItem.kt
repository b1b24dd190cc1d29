/*
 * Renders a customer's name field as one detail row labelled "Müşteri" inside a lazy list item.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.google.gson.JsonObject

@Suppress("FunctionName")
@Composable
internal fun LazyItemScope.CustomerNameItem(customer: JsonObject) {
    DetailRow("Müşteri", customer.text("name"))
}
