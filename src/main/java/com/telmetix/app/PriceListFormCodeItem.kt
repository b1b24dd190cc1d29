/*
 * Shows a full-width, single-line outlined text field in a lazy list item. The field both displays
 * and edits the caller's code string held in codeState.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.PriceListFormCodeItem(codeState: MutableState<String>) {
    OutlinedTextField(
        value = codeState.value,
        onValueChange = { codeState.value = it },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        label = { Text("Liste kodu") },
        shape = RoundedCornerShape(14.dp),
    )
}
