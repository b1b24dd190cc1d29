/*
 * Binds a single-line outlined search field to the shared menu query state, so each keystroke is
 * written straight into menuQuery and recomposes whatever reads it.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.HomeMenuSearchField(menuQuery: MutableState<String>) {
    OutlinedTextField(
        value = menuQuery.value,
        onValueChange = { menuQuery.value = it },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        label = { Text("Menüde ara") },
        trailingIcon = if (menuQuery.value.isNotEmpty()) {
            {
                // Built only while the query is non-empty, and passed the same state object.
                HomeMenuSearchTrailing(menuQuery)
            }
        } else {
            // Null leaves the trailing slot empty, so an empty field shows no icon there.
            null
        },
        singleLine = true
    )
}
