/*
 * Renders a back text button that calls goBack and stays disabled while the shared busy flag is
 * true.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun GoBackButtonContent(goBack: () -> Unit, busy: MutableState<Boolean>) {
    TextButton(onClick = goBack, enabled = !busyValue(busy)) { Text("‹ Geri") }
}
