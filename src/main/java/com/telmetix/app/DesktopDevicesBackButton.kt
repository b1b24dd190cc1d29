/*
 * Text button that runs back when tapped and is disabled while busy holds true.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun DesktopDevicesBackButton(back: () -> Unit, busy: MutableState<Boolean>) {
    // Reading busy.value here makes the button recompose when busy changes.
    TextButton(back, enabled = !busy.value) { Text("Vazgeç") }
}
