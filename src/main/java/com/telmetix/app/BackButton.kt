/*
 * Renders a text button that calls the supplied back callback.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class BackButton(
    private val back: () -> Unit,
    private val busyDelegate: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = back,
            enabled = !busyDelegate.value,
        ) { Text("‹ Geri") }
    }
}
