/*
 * Lazy-list item content that shows one fixed text and ignores the item scope and index it
 * receives.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ServiceSettingsItemText(
  private val text: String,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {
  @Composable
  override
  fun invoke(
    p1: androidx.compose.foundation.lazy.LazyItemScope,
    p2: Int,
  ) {
    Text(text)
  }
}
