/*
 * Shows a compact back text button for the field visits screen that runs the given back action. It
 * is disabled while the shared busy state is true, and it reads busy on each composition so the
 * button updates when the state changes.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiTextButton

internal class ServiceFieldVisitsBackButton(
    private val back: () -> Unit,
    private val busy: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        val back = back
        val busy = busy
        // Minimum height of 48 dp with only horizontal padding keeps a usable touch target.
        KobiTextButton(
            back,
            Modifier.heightIn(min = 48.dp),
            !busy.value,
            contentPadding = PaddingValues(horizontal = 8.dp)
        ) {
            Text("Geri")
        }
    }
}
