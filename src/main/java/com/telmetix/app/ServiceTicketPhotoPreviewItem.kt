/*
 * Displays the preview bitmap as a full-width image with its height capped at 240 dp. The
 * constructor takes a non-null Bitmap, so a preview must exist before the item is built.
 */
package com.telmetix.app

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp

internal class ServiceTicketPhotoPreviewItem(
    private val preview: Bitmap
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope, ) {
        // The content description gives accessibility services a label for the image.
        Image(
            bitmap = preview.asImageBitmap(),
            contentDescription = "Seçilen fotoğraf",
            modifier = Modifier.fillMaxWidth().heightIn(max = 240.dp)
        )
    }
}
