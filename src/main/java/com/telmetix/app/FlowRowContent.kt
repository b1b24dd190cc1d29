/*
 * Renders two outlined buttons in a flow row: one asks for the camera permission and one opens the
 * image picker. Both follow one enable rule. They are disabled while the day is locked or the busy
 * state is set.
 */
package com.telmetix.app

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.telmetix.design.KobiOutlinedButton


@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
internal class FlowRowContent(
    private val dayLocked: Boolean,
    private val permission: ManagedActivityResultLauncher<String, Boolean>,
    private val busyState: MutableState<Boolean>,
    private val picker: ManagedActivityResultLauncher<String, Uri?>,
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        val onClick = CameraPermissionAction(permission)
        // Busy is read from state during composition, so a change to it recomposes the row and
        // updates both buttons.
        val enabled = !dayLocked && !isBusy(busyState)
        KobiOutlinedButton(
            onClick = onClick,
            enabled = enabled,
        ) { Text("Fotoğraf çek") }
        // The gallery button runs the same enable check again instead of reusing enabled, so the
        // two buttons always get the same value.
        val pickFromGallery = PickImageAction(picker)
        KobiOutlinedButton(
            onClick = pickFromGallery,
            enabled = !dayLocked && !isBusy(busyState),
        ) { Text("Galeriden seç") }
    }
}
