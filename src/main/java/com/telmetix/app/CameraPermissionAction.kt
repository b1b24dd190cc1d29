/*
 * Wraps a permission launcher as a no-argument callback that asks for the camera permission when
 * invoked.
 */
package com.telmetix.app

import android.Manifest

import androidx.activity.compose.ManagedActivityResultLauncher

internal class CameraPermissionAction(private val permission: ManagedActivityResultLauncher<String, Boolean>) : () -> Unit {
    override fun invoke() {
        permission.launch(Manifest.permission.CAMERA)
    }
}
