/*
 * Type picker whose label always passes through requiredLabel; the chosen id goes to setType.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import com.telmetix.app.data.OptionItem

@Composable
private fun UpsertFormTypePicker(
    types: List<OptionItem>,
    typeId: Long,
    setType: (Long) -> Unit,
) {
    OptionPicker(
        label = requiredLabel("Tip"),
        options = types,
        selectedId = typeId,
        onSelected = setType,
    )
}
