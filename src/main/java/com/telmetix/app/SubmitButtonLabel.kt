/*
 * Compose label for the submit button; its text follows the shared busy flag and the chosen action
 * mode.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class SubmitButtonLabel(
    private val reschedule: Boolean,
    private val busy: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        Text(
            when {
                busy.value -> "Kaydediliyor…"
                reschedule -> "Yeniden programla"
                else -> "Ziyareti iptal et"
            }
        )
    }
}
