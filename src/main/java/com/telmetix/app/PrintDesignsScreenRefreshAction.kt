package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

/**
 * The RowScope receiver means this can only be placed inside a Row.
 */
@Composable
internal fun RowScope.PrintDesignsScreenRefreshAction(revision: MutableIntState) {
    // Bumping the revision makes the screen reload its designs.
    TextButton(onClick = { revision.intValue += 1 }) {
        Text("Yenile")
    }
}
