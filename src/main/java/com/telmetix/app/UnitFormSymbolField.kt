/*
 * Text field for the unit's symbol. On each recomposition it reads a shared string state, and each
 * edit writes back to that state through UnitFormSymbolChanged.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class UnitFormSymbolField(
    private val symbol: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Content() {
        OutlinedTextField(
            value = symbol.value,
            onValueChange = remember { UnitFormSymbolChanged(symbol) },
            label = { Text("Sembol") },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
