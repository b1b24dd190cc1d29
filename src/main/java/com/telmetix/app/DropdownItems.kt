/*
 * Composable menu content with one DropdownMenuItem per targets entry, labelled from its name
 * field; clicking an item stores its id into target and closes the menu.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

class DropdownItems(private val targets: List<JsonObject>, private val target: MutableState<Long?>,
    private val expanded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Items appear in targets order; an empty list renders no items.
        targets.forEach {
            DropdownMenuItem(text = {
                Text(it.sText("name"))
            }, onClick = {
                target.value = it.sId("id")
                expanded.value = false
            })
        }
    }
}
