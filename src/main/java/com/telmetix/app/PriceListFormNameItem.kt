/*
 * Shows a full-width, single-line outlined text field in a lazy list item for the list name. It
 * displays nameState and sends edits through a remembered PriceListFormNameChange that writes them
 * back.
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

@Composable
internal fun LazyItemScope.PriceListFormNameItem(nameState: MutableState<String>) {
    OutlinedTextField(
        value = nameState.value,
        onValueChange = remember { PriceListFormNameChange(nameState) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        label = { Text("Liste adı") },
        shape = RoundedCornerShape(14.dp),
    )
}
