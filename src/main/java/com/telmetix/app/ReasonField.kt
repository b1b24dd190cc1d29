/*
 * Composable text field bound to a string state, showing its value and writing each edit back
 * through a ReasonChangeHandler.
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

internal class ReasonField(
    private val reason: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        OutlinedTextField(
            value = reason.value,
            onValueChange = remember { ReasonChangeHandler(reason) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = "İade Nedeni", fontFamily = InterFontFamily) },
            minLines = 3,
            shape = RoundedCornerShape(14.dp)
        )
    }
}
