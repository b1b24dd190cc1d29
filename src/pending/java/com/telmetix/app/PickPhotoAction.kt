/*
 * A suspending action that reads a picked image and adds it as a photo to the current offline
 * visit draft. It then persists the draft and clears the drawn strokes and the confirmation flag.
 * The steps run in a fixed order. A failed read throws before the draft is touched, and strokes
 * and confirmation are reset only after persisting returns.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.OfflineVisitWorkflow

internal class PickPhotoAction(
    private val context: Context,
    private val uri: Uri,
    private val draftState: MutableState<JsonObject?>,
    private val identity: MobileSessionScope,
    private val base: String,
    private val revisionState: MutableIntState,
    private val strokesState: MutableState<List<List<Offset>>>,
    private val confirmedState: MutableState<Boolean>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Reads at most 5 MiB + 1 bytes of the picked image.
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readNBytes(5_242_881) } ?: error("Fotoğraf okunamadı.")
        OfflineVisitWorkflow.photo(
            draft = getDraft(draftState) ?: error("Required value was null."),
            content = bytes,
            caption = "Servis fotoğrafı",
        )
        offlineVisitScreenPersist(
            identity = identity,
            base = base,
            draftState = draftState,
            revisionState = revisionState,
        )
        // Clearing the strokes and the confirmed flag after the photo is saved means the user has
        // to draw and confirm again.
        setStrokes(strokesState, emptyList())
        setConfirmed(confirmedState, false)
    }
}
