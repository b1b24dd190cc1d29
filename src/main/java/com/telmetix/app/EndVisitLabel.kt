/*
 * Renders the end-visit button label inside a row and picks its text from the shared finishing
 * flag.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class EndVisitLabel(
    private val finishing: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(`$this$FieldActionButton`: RowScope) {
        // Reading finishing.value here makes this Text recompose and swap to the in-progress text
        // when the flag flips.
        Text(if (finishing.value) "Tamamlanıyor…" else "Ziyareti sonlandır")
    }
}
