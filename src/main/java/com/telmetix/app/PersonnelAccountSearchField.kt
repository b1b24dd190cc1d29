/*
 * Renders an outlined search field inside a lazy list item, writing each keystroke straight into a
 * shared query state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class PersonnelAccountSearchField(
    private val query: MutableState<String>,
    private val id: Long?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = with(scope) {
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            label = { Text(if (id == null) "Personel ara" else "Tarih veya açıklama ara") },
        )
    }
}
