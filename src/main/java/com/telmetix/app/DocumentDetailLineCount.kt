/*
 * Shows the document's line count as a labelled detail row.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable

@Composable
internal fun DocumentDetailLineCount(lineCount: Int) {
    DetailRow("Satır", lineCount.toString())
}
