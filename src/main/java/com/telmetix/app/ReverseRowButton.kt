/*
 * Shows a cancel button for a row only while its "canReverse" flag is true; a click names the row
 * and requests the reverse action.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sText

internal class ReverseRowButton(
    private val row: JsonObject,
    private val movement: MutableState<String>,
    private val action: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        if (row.sBool("canReverse")) {
            TextButton(
                onClick = {
                    movement.value = row.sText("publicId")
                    action.value = "reverse"
                },
            ) {
                Text("İptal et")
            }
        }
    }
}
