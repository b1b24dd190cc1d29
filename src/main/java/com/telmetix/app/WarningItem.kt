/*
 * Draws a warning in the theme's error colour inside a lazy list item, with a retry button while
 * detail is still null. Retrying adds one to the shared refresh counter, which other code can
 * watch in order to reload.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject

private class WarningItem(
    private val warning: String,
    private val detail: MutableState<JsonObject?>,
    private val refresh: MutableIntState
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(warning, color = MaterialTheme.colorScheme.error)
        // Reading detail.value here makes the item recompose when it changes, so the button goes
        // away once detail is set.
        if (detail.value == null) {
            // remember keeps one click lambda across recompositions, and it reads refresh at click
            // time.
            TextButton(
                onClick = remember { { refresh.intValue = refresh.intValue + 1 } }
            ) { Text("Tekrar dene") }
        }
    }
}
