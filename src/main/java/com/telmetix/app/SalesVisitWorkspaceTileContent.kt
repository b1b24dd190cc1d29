/*
 * Draws a tile's body: an 18 dp icon, a 6 dp gap and the label text, laid out by the caller's row
 * scope.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
internal fun SalesVisitWorkspaceTileContent(
    icon: ImageVector,
    label: String,
) {
    // The null content description marks the icon as decorative, so accessibility services read
    // only the label.
    Icon(
        icon,
        null,
        Modifier.size(
            18.dp
        )
    )
    Spacer(
        Modifier.width(
            6.dp
        )
    )
    Text(
        label
    )
}
