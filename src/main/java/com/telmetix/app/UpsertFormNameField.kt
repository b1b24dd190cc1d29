/*
 * Draws the single-line company title field; the caller owns its text through name and setName.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun UpsertFormNameField(
    errors: Map<String, String>,
    name: String,
    setName: (String) -> Unit,
    attemptsState: MutableIntState,
) {
    // The field shows an error only when the attempts counter is above zero and errors has a
    // "name" entry, so an untouched form starts without error outlines.
    OutlinedTextField(
        value = name,
        onValueChange = setName,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Firma Ünvanı") },
        isError = upsertFormAttempts(attemptsState) > 0 &&
            errors.containsKey("name"),
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
    )
}
