package com.telmetix.app

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

internal class OpenPhotoPicker(
    private val photoPicker: ManagedActivityResultLauncher<String, Uri?>,
) : Function0<Unit> {
    override fun invoke() { photoPicker.launch("image/*") }
}
