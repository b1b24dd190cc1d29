/*
 * Composable single-line text field bound to a string state: it shows the state's value and,
 * through a NumberChangeHandler, writes every edit back into that same state.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class NumberField(
    private val number: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        OutlinedTextField(
            value = number.value,
            onValueChange = remember { NumberChangeHandler(number) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = "İrsaliye / Fiş No", fontFamily = InterFontFamily) },
            singleLine = true,
            shape = RoundedCornerShape(14.dp)
        )
    }
}
