/*
 * Composable row content that shows one fixed reason string as text.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ReasonTextContent(
    private val reason: String,
) : @Composable (RowScope) -> Unit {
        @Composable
        override fun invoke(p1: RowScope) {
            Text(reason)
        }
    }
