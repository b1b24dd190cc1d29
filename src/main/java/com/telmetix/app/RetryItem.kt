/*
 * Shows the error text in the error colour, and adds a refresh button only when no form is loaded.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.telmetix.app.data.AdminForm

@Composable
fun LazyItemScope.RetryItem(
    text: String,
    form: AdminForm?,
    enabled: Boolean,
    refresh: MutableIntState
) {
    Text(text = text, color = MaterialTheme.colorScheme.error)
    if (form == null) {
        // The button only increments the shared counter and loads nothing itself.
        TextButton(onClick = { refresh.intValue += 1 }, enabled = enabled) { RefreshLabel() }
    }
}
