/*
 * Shows a back button that calls the given callback and is disabled while the shared busy flag is
 * true.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun BackButton(back: () -> Unit, busyState: MutableState<Boolean>) {
    TextButton(onClick = back, enabled = !busyState.value) {
        Text(tr("general.back"))
    }
}
