/*
 * Composable button content that shows the photo selection state from the shared photos list.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import android.net.Uri

private class PhotoCountLabel(private val photos: MutableState<List<Uri>>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        // An empty list shows the pick prompt. Otherwise it shows the count; for example, 3 URIs
        // render as "3 fotoğraf seçildi · Değiştir".
        Text(if (photos.value.isEmpty()) "Fotoğraf seç" else "${photos.value.size} fotoğraf seçildi · Değiştir")
    }
}
