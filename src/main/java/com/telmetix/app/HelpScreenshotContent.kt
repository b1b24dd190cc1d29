/*
 * Shows a screenshot bitmap at full width in a scrollable column, using the block's text as its
 * content description. A "Tutup" button above it sets the shared open flag to false through
 * HelpScreenshotDismiss.
 */
package com.telmetix.app

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.HelpBlock

internal class HelpScreenshotContent(
    private val open: androidx.compose.runtime.MutableState<Boolean>,
    private val picture: Bitmap,
    private val block: HelpBlock,
) : @androidx.compose.runtime.Composable () -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke() {
        // Scroll comes before padding, so the padding scrolls along with the content.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Keyed on open, the same handler instance is kept across recompositions while the
            // state object is unchanged.
            TextButton(onClick = remember(open) { HelpScreenshotDismiss(open) }, content = { Text("Tutup") })
            Image(picture.asImageBitmap(), block.text, Modifier.fillMaxWidth())
        }
    }
}
