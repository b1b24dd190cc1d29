/*
 * Single-line, full-width search box for the customer or salesperson query, bound both ways to the
 * shared query state. Each keystroke writes the raw text straight into that state, and nothing
 * here trims the text or touches refresh.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

class MobileAgingQueryField(
    private val query: MutableState<String>,
) {

    @Composable
    fun LazyItemScope.Content() {
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            label = { Text("Müşteri / plasiyer") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
