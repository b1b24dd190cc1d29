/*
 * Renders the outlined camera button for a service ticket list item and wires its click to a
 * ServiceTicketCameraClick built from the shared context, launchers and state holders. Whether it
 * can be pressed is read from the busy and cameraFileName states during composition, so it
 * re-enables when they change. hasPendingWork is fixed when the item is constructed.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.design.KobiOutlinedButton

internal class ServiceTicketCameraButtonItem(
    private val hasPendingWork: Boolean,
    private val printContext: Context,
    private val cameraPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val photoCamera: ManagedActivityResultLauncher<Uri, Boolean>,
    private val cameraFileName: MutableState<String?>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope, ) {
        // A new click handler is created on every composition rather than remembered.
        KobiOutlinedButton(
            onClick = ServiceTicketCameraClick(
                        printContext,
                        cameraPermission,
                        photoCamera,
                        cameraFileName,
                        error
                    ),
            // Disabled while a camera capture is still pending.
            enabled = !busy.value && !hasPendingWork && cameraFileName.value == null,
            content = { Text("Fotoğraf çek") }
        )
    }
}
