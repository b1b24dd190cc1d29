/*
 * Shows the item's description field as a labeled detail row in a lazy list.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

@Composable
fun LazyItemScope.DescriptionRowItem(d: JsonObject) {
    DetailRow("Açıklama", d.text("description"))
}
