/*
 * Renders one photo entry of a ticket detail: a bold heading chosen by the photo's kind, the
 * loaded bitmap or a fallback line, the caption and the UTC timestamp, and, when allowed, a button
 * that updates the ticket status. Photo fields are read from a JsonObject through the int, long
 * and text helpers. Bitmaps come from a shared map keyed by photo id, so this section only shows
 * what has already been loaded elsewhere. The button forwards the shared busy, detail, refresh,
 * camera and error holders to changeStatusAction, which is where that state is updated.
 */
package com.telmetix.app

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.design.KobiOutlinedButton
import kotlinx.coroutines.CoroutineScope

/**
 * readOnly, status, permissions and hasPendingWork are plain values read during composition; the
 * MutableState holders and launchers are only read for busy state or passed on to
 * changeStatusAction.
 */
internal class PhotoSectionContent(
    private val photo: JsonObject,
    private val readOnly: Boolean,
    private val status: Int,
    private val permissions: Set<String>,
    private val hasPendingWork: Boolean,
    private val photoImagesState: MutableState<Map<Long, Bitmap>>,
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val withdrawalOperations: Map<Long, String>,
    private val id: Long,
    private val printContext: Context,
    private val cameraPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val detailState: MutableState<JsonObject?>,
    private val refreshState: MutableState<Int>,
    private val photoCamera: ManagedActivityResultLauncher<Uri, Boolean>,
    private val cameraFileNameState: MutableState<String?>,
    private val errorState: MutableState<String?>,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            // Kind 1 maps to the before-work label and kind 2 to the after-work label; any other
            // value falls through to the generic label.
            val kind = int(photo, "kind")
            Text(
                when (kind) {
                    1 -> "İşlem öncesi"
                    2 -> "İşlem sonrası"
                    else -> "Diğer"
                },
                fontWeight = FontWeight.Bold,
            )
            // A photo whose id has no bitmap in the map yields null here, which selects the
            // fallback text below.
            val image = photoImages(photoImagesState)[long(photo, "id")]
            if (image != null) {
                // The image fills the width but is capped at 320dp tall, so tall photos are scaled
                // down instead of stretching the list.
                Image(
                    bitmap = image.asImageBitmap(),
                    contentDescription = text(photo, "caption"),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 320.dp),
                )
            } else {
                Text(
                    "Fotoğraf yüklenemedi; yenileyin.",
                    color = Muted,
                )
            }
            // The caption is shown as visible text as well as being used as the image's content
            // description.
            Text(text(photo, "caption"))
            Text(text(photo, "atUtc"), color = Muted, style = MaterialTheme.typography.bodySmall)
            // All three conditions must hold: editable view, status 2 or 3, and the status-change
            // permission, so for example status 4 hides the button entirely.
            if (!readOnly && status in 2..3 && "Service.Tickets.ChangeStatus" in permissions) {
                // The button stays visible but is disabled while a busy operation runs or pending
                // work exists, which blocks a second status change before the first one settles.
                KobiOutlinedButton(
                    onClick = {
                        changeStatusAction(
                            scope, busyState, photo, withdrawalOperations, id, printContext, cameraPermission,
                            detailState, refreshState, photoCamera, cameraFileNameState, errorState,
                        )
                    },
                    enabled = !isBusy(busyState) && !hasPendingWork,
                ) { Text("Bu fotoğrafla durum güncelle") }
            }
        }
    }
}
