/*
 * Draws a section header in a row as the section title with a leading arrow in titleMedium style.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CommercialSection

private class SectionTitleLabel(
  private val section: CommercialSection,
  private val expanded: MutableState<Set<String?>>,
) : @Composable (RowScope) -> Unit {
  @Composable
  override
  fun invoke(
    p1: RowScope,
  ) {
    // Reading expanded.value here means any change to the set recomposes the label: ▾ while the
    // title is in the set, ▸ otherwise.
    Text(
      text = "${if (section.title in expanded.value) {
            "▾"
          } else {
            "▸"
          }} ${section.title}",
      style = MaterialTheme.typography.titleMedium
    )
  }
}
