/*
 * Wraps a fixed string as row-slot content that draws it as Text.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class ButtonLabel(private val label: String) {
  @Composable
  operator fun invoke(scope: RowScope) {
    Text(label)
  }
}
