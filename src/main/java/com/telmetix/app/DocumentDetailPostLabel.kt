/*
 * Shows the bold post-button label for the document kind, replaced by a progress text while
 * posting is true.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun DocumentDetailPostLabel(kind: DocumentKind, posting: MutableState<Boolean>) {
    Text(if (posting.value) "İşleniyor..." else advanceLabel(kind), fontWeight = FontWeight.Black)
}
