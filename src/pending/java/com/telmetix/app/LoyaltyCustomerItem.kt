/*
 * Renders one lazy-list row per customer: the index picks an entry from items, and the trailing
 * slot also gets removingState and enabled.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.LoyaltyCustomer

// Inhoud per klant in de lijst: naam als kop, actie achteraan
internal class LoyaltyCustomerItem(private val items: List<*>, private val removingState: MutableState<*>, private val enabled: Boolean) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The cast throws if that entry is not a LoyaltyCustomer.
        val item = items[index] as LoyaltyCustomer
        ListItem(
            headlineContent = { CustomerHeadline(item) },
            trailingContent = { CustomerTrailing(removingState, item, enabled) }
        )
    }
}
