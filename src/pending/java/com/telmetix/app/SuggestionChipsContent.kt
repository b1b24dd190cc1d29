/*
 * FlowRow slot content driven by contactTemplates label/text pairs, sharing one message state
 * across all chips.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// One chip per contact template; tapping a chip puts the template text into the message.
@OptIn(ExperimentalLayoutApi::class)
class SuggestionChipsContent(private val text: MutableState<String>) {
  @Composable
  operator fun invoke(scope: FlowRowScope) {
    // Iteration order of contactTemplates sets chip order.
    for ((label, text2) in contactTemplates) {
      // Keyed on the template text, so each handler is reused across recompositions until that
      // text changes.
      val onClick = remember(text2) { TemplateChipAction(text2, text) }
      SuggestionChip(
        onClick = onClick,
        label = { Text(label) }
      )
    }
  }
}
