/*
 * Fills a row, such as a share button's content, with a share icon, an 8 dp gap and a label.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.AccountStatementShareContent(sharing: MutableState<Boolean>) {
    // A null content description marks the icon as decorative, so screen readers rely on the label
    // text.
    Icon(Icons.Rounded.Share, null)
    Spacer(Modifier.width(8.dp))
    // While sharing is true the label shows a link-in-progress message instead of the share
    // prompt.
    Text(if (sharing.value) "Bağlantı hazırlanıyor..." else "WhatsApp / paylaş")
}
