/*
 * Renders the given label as plain Text inside a RowScope.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.ToggleButtonLabel(label: String) =
    Text(label)
