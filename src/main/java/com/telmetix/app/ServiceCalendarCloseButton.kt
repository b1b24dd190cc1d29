/*
 * Close button whose click runs the supplied close callback and which is disabled while the shared
 * saving flag is true.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ServiceCalendarCloseButton(
    private val close: () -> Unit,
    private val saving: MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Reading saving.value here makes the button recompose and re-enable as soon as the flag
        // returns to false.
        TextButton(
            onClick = close,
            enabled = !saving.value,
        ) { Text("Kapat") }
    }
}
