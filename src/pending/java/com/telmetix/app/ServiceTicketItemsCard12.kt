/*
 * Draws one dealer row of a lazy list as a Card whose content comes from
 * ServiceTicketCommerceCardContent, handing it the shared commerceSelection state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class ServiceTicketItemsCard12(
    private val items: List<*>,
    private val commerceSelection: MutableState<JsonObject?>,
) {
    @Composable
    operator fun invoke(`$this$items`: LazyItemScope, index: Int) {
        // Elements must be JsonObject; anything else throws here.
        val dealer = items[index] as JsonObject
        Card {
            ServiceTicketCommerceCardContent(dealer, commerceSelection)
        }
    }
}
