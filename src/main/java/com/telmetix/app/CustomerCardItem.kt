/*
 * Renders one customer entry of a lazy list as a full-width Card whose body is drawn by
 * CustomerDetailCardContent.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject

internal class CustomerCardItem(
    private val items: List<Any?>,
    private val id: Long,
    private val permissions: Set<String>,
    private val assetRoute: MutableState<ServiceAssetRoute?>,
    private val assetToRemove: MutableState<com.google.gson.JsonObject?>,
    private val serviceDraft: MutableState<Pair<Long, Int>?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Throws ClassCastException if the element at index is not a JsonObject.
        val c = items[index] as com.google.gson.JsonObject
        Card(Modifier.fillMaxWidth()) {
            // The MutableState holders are passed on as they are, so any writes made by the card
            // content land in the same state objects this item was given.
            CustomerDetailCardContent(c, id, permissions, assetRoute, assetToRemove, serviceDraft)
        }
    }
}
