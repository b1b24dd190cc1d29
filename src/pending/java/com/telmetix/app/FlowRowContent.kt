package com.telmetix.app

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.telmetix.design.KobiOutlinedButton

import kotlin.jvm.functions.Function3

/**
 * Flow row content with camera and gallery buttons, both disabled while the day is locked or busy.
 */
internal class FlowRowContent(
    private val dayLocked: Boolean,
    private val permission: ManagedActivityResultLauncher<String, Boolean>,
    private val busyState: MutableState<Boolean>,
    private val picker: ManagedActivityResultLauncher<String, Uri?>,
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        // Skip only when nothing changed and the composer allows skipping.
        if (((changed and 0x51) != 16) || !composer.skipping) {
            // Not remembered: a new handler is built on every composition, unlike the cancel and
            // reschedule actions.
            val onClick = CameraPermissionAction(permission)
            val enabled = !dayLocked && !isBusy(busyState)
            // These nulls are shared by both buttons below; changing one affects both.
            val contentPadding = null
            val border = null
            val colors = null
            val interactionSource = null
            KobiOutlinedButton(
                onClick = onClick,
                modifier = null,
                enabled = enabled,
                border = border,
                colors = colors,
                contentPadding = contentPadding,
                shape = null,
                elevation = null,
                interactionSource = interactionSource,
                content = ComposableSingletonsOfflineVisitScreenKt.lambda8,
                composer = composer,
                805306368,
                506,
            )
            // Same enabled condition as the camera button, evaluated again here.
            val onClick2 = PickImageAction(picker)
            KobiOutlinedButton(
                onClick = onClick2,
                modifier = null,
                enabled = !dayLocked && !isBusy(busyState),
                border = border,
                colors = colors,
                contentPadding = contentPadding,
                shape = null,
                elevation = null,
                interactionSource = interactionSource,
                content = ComposableSingletonsOfflineVisitScreenKt.lambda9,
                composer = composer,
                805306368,
                506,
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
