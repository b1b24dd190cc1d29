package com.telmetix.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

private class PickImageAction(private val picker: ManagedActivityResultLauncher<String, Uri?>) :
    () -> Unit {
    override fun invoke() {
        // Only image MIME types are offered; the picked image arrives as a nullable Uri.
        picker.launch("image/*")
    }
}
