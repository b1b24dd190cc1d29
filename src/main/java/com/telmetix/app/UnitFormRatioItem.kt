/*
 * Renders a decimal-keyboard text field for the ratio to the parent unit, keeping the raw text in
 * shared state.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

internal class UnitFormRatioItem(
    private val ratio: MutableState<String>
) {
    @Composable
    fun LazyItemScope.invoke() {
        // The keyboard type only shapes input; typed text is stored unparsed, and the save button
        // parses it with decimal().
        OutlinedTextField(ratio.value, { ratio.value = it }, Modifier.fillMaxWidth(), label = { Text("Üst birim oran") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
    }
}
