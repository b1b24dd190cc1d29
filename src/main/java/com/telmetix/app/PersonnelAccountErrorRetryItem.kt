/*
 * Renders an error message in the theme's error colour inside a lazy list item, next to a retry
 * button that increments a shared integer state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

private class PersonnelAccountErrorRetryItem(
    private val text: String,
    private val refresh: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = with(scope) {
        Text(text, color = MaterialTheme.colorScheme.error)
        // Incrementing gives a new value on every tap, so repeated retries still register as state
        // changes.
        TextButton(onClick = { refresh.intValue++ }, content = {})
    }
}
