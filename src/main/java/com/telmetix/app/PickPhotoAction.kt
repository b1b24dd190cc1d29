/*
 * A file-private callback that opens the given photo picker, filtered to any image type.
 */
package com.telmetix.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

private class PickPhotoAction(
    private val photoPicker: ManagedActivityResultLauncher<String, Uri?>,
) : () -> Unit {
    override fun invoke() {
        photoPicker.launch("image/*")
    }
}
