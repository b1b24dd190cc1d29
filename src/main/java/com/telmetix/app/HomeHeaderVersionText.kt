/*
 * Shows a fixed version label as a full-width, centered small caption inside a lazy list item,
 * tinted with the header's secondary color.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.HomeHeaderVersionText(headerSecondary: Color) {
    // The 24 dp padding applies on every side, which spaces the label away from the neighbouring
    // list items.
    Text(
        "v2.36.10",
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        color = headerSecondary,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelSmall
    )
}
