/*
 * Renders a text button labelled "Geri" that calls the supplied back callback when tapped.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
@Suppress("FunctionNaming")
internal fun BranchLocationsBackButton(back: () -> Unit,) {
    TextButton(onClick=back) {
        Text("Geri")
    }
}
