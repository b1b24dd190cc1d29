/*
 * Renders the item at an index as a Material list row whose headline comes from that JSON item and
 * whose supporting text is built from the item together with the shared values object.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

private class NativeQuotationsListItem(
    private val items: List<JsonObject>,
    private val values: JsonObject,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        ListItem(
            headlineContent = NativeQuotationsListHeadline(item = items[index]),
            supportingContent = NativeQuotationsListSupporting(item = items[index], values = values),
        )
    }
}
