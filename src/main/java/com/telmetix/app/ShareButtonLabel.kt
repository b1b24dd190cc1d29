/*
 * Lays out the share button's content in a row: a share icon, an 8 dp gap, then bold text chosen
 * by reading sharing on each recomposition.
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class ShareButtonLabel(private val sharing: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // contentDescription is null, so accessibility services read no label for the icon; the
        // text beside it carries the meaning.
        Icon(
            imageVector = Icons.Rounded.Share,
            contentDescription = null,
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = if (sharing.value) "Bağlantı hazırlanıyor..." else "WhatsApp / paylaş",
            fontWeight = FontWeight.Bold,
        )
    }
}
