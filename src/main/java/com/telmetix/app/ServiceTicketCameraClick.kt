/*
 * Handles a camera button press by checking the CAMERA runtime permission against the stored
 * context. If it is granted, the launchers and state holders go to launchPhotoCamera; otherwise
 * only the permission request starts.
 */
package com.telmetix.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

internal class ServiceTicketCameraClick(
    private val printContext: Context,
    private val cameraPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val photoCamera: ManagedActivityResultLauncher<Uri, Boolean>,
    private val cameraFileName: MutableState<String?>,
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        if (ContextCompat.checkSelfPermission(
                printContext,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            launchPhotoCamera(
                printContext,
                photoCamera,
                cameraFileName,
                error
            )
        } else {
            // Only the permission request is launched here, so this press does not open the camera
            // or touch cameraFileName or error.
            cameraPermission.launch(Manifest.permission.CAMERA)
        }
    }
}
