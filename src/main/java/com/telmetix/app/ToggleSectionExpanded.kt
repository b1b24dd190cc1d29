/*
 * Click handler that flips a section's expanded state by removing its title from the shared set if
 * present, or adding it otherwise.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CommercialSection

private class ToggleSectionExpanded(
  private val section: CommercialSection,
  private val expanded: MutableState<Set<String?>>,
) : () -> Unit {
  override
  fun invoke() {
    // Titles are the keys, so sections with equal titles expand and collapse together.
    expanded.value = if (section.title in expanded.value) {
          expanded.value - section.title
        } else {
          expanded.value + section.title
        }
  }
}
