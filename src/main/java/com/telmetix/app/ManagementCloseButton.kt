/*
 * Shows a text button labelled "Kapat" and passes it the given close callback.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.telmetix.design.KobiTextButton

@Composable
internal fun ManagementCloseButton(close: () -> Unit) {
    KobiTextButton(close) {
        Text("Kapat")
    }
}
