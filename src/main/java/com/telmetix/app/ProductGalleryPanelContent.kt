/*
 * Shows one gallery item at large size under a one-line back button. Tapping the button writes
 * false into the caller's shared expanded state, which is how this view tells its parent to
 * collapse. The media itself is drawn by ProductGalleryMedia, with the origin, path and video flag
 * passed through unchanged.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@Composable
internal fun ProductGalleryPanelContent(
    expanded: MutableState<Boolean>,
    origin: String,
    path: String,
    isVideo: Boolean
) = Column(
    modifier = Modifier.padding(12.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
) {
    // Only the shared state changes here, so the parent must read expanded for the collapse to
    // take effect.
    TextButton(onClick = { expanded.value = false }) {
        Text(text = stringResource(R.string.product_gallery_back_image), maxLines = 1)
    }
    ProductGalleryMedia(
        origin = origin,
        path = path,
        video = isVideo,
        large = true
    )
}
