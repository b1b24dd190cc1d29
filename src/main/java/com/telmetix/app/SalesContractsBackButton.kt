/*
 * Draws the Geri back button, which calls the supplied goBack callback when tapped.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import com.telmetix.design.KobiTextButton

private class SalesContractsBackButton(
    private val goBack: () -> Unit,
    private val savingDelegate: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Reading the delegate during composition subscribes the button to the saving state, so it
        // recomposes and stays disabled while saving is true.
        val saving by savingDelegate
        KobiTextButton(
            onClick = goBack,
            enabled = !saving
        ) {
            Text("Geri")
        }
    }
}
