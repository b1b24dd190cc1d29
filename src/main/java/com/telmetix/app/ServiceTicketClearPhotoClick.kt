/*
 * Resets the photo selection by clearing the bytes and preview and emptying the caption, which
 * also disables the save button that requires photoBytes.
 */
package com.telmetix.app

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

internal class ServiceTicketClearPhotoClick(
    private val photoBytes: MutableState<ByteArray?>,
    private val photoPreview: MutableState<Bitmap?>,
    private val photoCaption: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        photoBytes.value = null
        photoPreview.value = null
        photoCaption.value = ""
    }
}
