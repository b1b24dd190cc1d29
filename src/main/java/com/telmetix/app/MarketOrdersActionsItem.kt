/*
 * Renders one lazy-list row holding a single button that clears five string filters (search,
 * status, fulfillment, delivery, integration) together.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.telmetix.design.KobiTextButton

internal class MarketOrdersActionsItem(
    private val search: androidx.compose.runtime.MutableState<String>,
    private val status: androidx.compose.runtime.MutableState<String>,
    private val fulfillment: androidx.compose.runtime.MutableState<String>,
    private val delivery: androidx.compose.runtime.MutableState<String>,
    private val integration: androidx.compose.runtime.MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The lambda given to KobiTextButton writes the empty string to each state; in the picker
        // items of this package an empty value selects the 'Tümü' entry.
        KobiTextButton({ search.value = ""; status.value = ""; fulfillment.value = ""; delivery.value = ""; integration.value = "" }) { Text("Filtreleri temizle") }
    }
}
