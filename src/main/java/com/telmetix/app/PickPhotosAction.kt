package com.telmetix.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

private class PickPhotosAction(private val picker: ManagedActivityResultLauncher<Array<String>, List<Uri>>) : (() -> Unit) {
    override fun invoke() {
        // The wildcard MIME type restricts the picker to images of any subtype.
        picker.launch(arrayOf("image/*"))
    }
}
