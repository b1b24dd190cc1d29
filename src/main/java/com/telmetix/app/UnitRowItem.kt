/*
 * Shows the item's unit name as a labeled detail row in a lazy list.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

@Composable
fun LazyItemScope.UnitRowItem(d: JsonObject) {
    DetailRow("Birim", d.text("unitName"))
}
