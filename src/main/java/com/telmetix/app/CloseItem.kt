/*
 * Shows a close button followed by 16 dp of vertical space as one entry in a lazy list. The button
 * runs the supplied close callback and is disabled while the shared busy flag is true.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiTextButton

internal class CloseItem(private val close: () -> Unit, private val busyState: MutableState<Boolean>) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        // Reading busyState.value here makes the button recompose and re-enable as soon as the
        // flag is cleared.
        KobiTextButton(
            onClick = close,
            enabled = !busyState.value,
        ) {
            Text("Kapat")
        }
        Spacer(Modifier.height(16.dp))
    }
}
