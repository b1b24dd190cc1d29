/*
 * Renders the button that clears the selected photo, using a ServiceTicketClearPhotoClick
 * remembered for the given photoBytes, photoPreview and photoCaption state objects.
 */
package com.telmetix.app

import android.graphics.Bitmap
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.telmetix.design.KobiOutlinedButton

internal class ServiceTicketClearPhotoButtonItem(
    private val photoBytes: MutableState<ByteArray?>,
    private val photoPreview: MutableState<Bitmap?>,
    private val photoCaption: MutableState<String>,
    private val hasPendingWork: Boolean,
    private val busy: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope, ) {
        // The handler is rebuilt only when one of these state objects is replaced, not when their
        // values change.
        val clearPhoto =
            remember(
                photoBytes,
                photoPreview,
                photoCaption
            ) {
                ServiceTicketClearPhotoClick(
                    photoBytes,
                    photoPreview,
                    photoCaption
                )
            }
        // Whether a photo is present is not checked, so the button stays enabled with nothing
        // selected and pressing it just rewrites null and empty values.
        KobiOutlinedButton(
            onClick = clearPhoto,
            enabled = !busy.value && !hasPendingWork,
            content = { Text("Fotoğrafı temizle") }
        )
    }
}
