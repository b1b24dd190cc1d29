/*
 * Renders a fixed-label text button that invokes the given back callback on each tap.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
internal fun PrintDesignsScreenBackButton(back: () -> Unit) {
    TextButton(onClick = back) {
        Text("Geri")
    }
}
