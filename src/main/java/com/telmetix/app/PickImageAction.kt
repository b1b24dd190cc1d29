/*
 * A no-argument callback that opens the given content picker, limited to image MIME types.
 */
package com.telmetix.app

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

internal class PickImageAction(private val picker: ManagedActivityResultLauncher<String, Uri?>) : () -> Unit {
    override fun invoke() {
        picker.launch("image/*")
    }
}
