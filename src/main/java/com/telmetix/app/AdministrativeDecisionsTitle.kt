/*
 * Shows the screen title, which switches from the decisions-and-reconciliation heading to the
 * review heading whenever selected is non-null.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AdministrativeDecisionsTitle(
    private val selected: MutableState<String?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(if (selected.value == null) "Mobil kararlar ve mutabakat" else "Mobil karar incelemesi")
    }
}
