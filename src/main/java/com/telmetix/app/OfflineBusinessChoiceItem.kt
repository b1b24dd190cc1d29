/*
 * Renders one row of the business choice list. The entry at the given index is shown as a
 * full-width text button labelled by businessLabel. Tapping it closes the list, then reports the
 * entry's id through change.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import com.telmetix.design.KobiTextButton

internal class OfflineBusinessChoiceItem(
    private val items: List<*>,
    private val change: (Long) -> Unit,
    private val expanded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every element must be a JsonObject, or this cast throws.
        val item = items[index] as JsonObject
        // Collapsing comes before change runs, so the list is already closed when the choice is
        // reported.
        KobiTextButton({ expanded.value = false; change(item["id"].asLong) }, Modifier.fillMaxWidth()) {
            Text(businessLabel(item))
        }
    }
}
