/*
 * Draws a back text button that runs the supplied goBack callback.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class LoyaltyProgramsBackButton(private val goBack: () -> Unit, private val saving: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // Disabled while saving is true, so leaving mid-save is blocked.
        TextButton(
            goBack,
            enabled = (!saving.value),
        ) { Text("‹ Geri") }
    }
}
