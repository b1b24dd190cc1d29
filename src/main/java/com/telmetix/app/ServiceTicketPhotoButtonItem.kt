/*
 * Renders the full-width save button for the captured photo. It hands the ticket id, coroutine
 * scope, media outbox, session scope, and the photo, caption, signature, refresh and error states
 * to ServiceTicketPhotoButtonClick. The button is enabled only when nothing is busy, no work is
 * pending and photoBytes is set, so clearing the photo disables it. Its label comes from
 * ServiceTicketPhotoButtonLabel, which also reads busy.
 */
package com.telmetix.app

import android.graphics.Bitmap
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceMediaOutbox
import com.telmetix.design.KobiButton
import kotlinx.coroutines.CoroutineScope

internal class ServiceTicketPhotoButtonItem(
    private val hasPendingWork: Boolean,
    private val photoOperation: String,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val detail: MutableState<JsonObject?>,
    private val photoKind: MutableState<Int>,
    private val photoCaption: MutableState<String>,
    private val photoBytes: MutableState<ByteArray?>,
    private val detailScope: MobileSessionScope,
    private val mediaStore: ServiceMediaOutbox,
    private val id: Long,
    private val signatureName: MutableState<String>,
    private val signatureStrokes: MutableState<List<List<androidx.compose.ui.geometry.Offset>>>,
    private val signatureCurrent: MutableState<List<androidx.compose.ui.geometry.Offset>>,
    private val signatureConfirmed: MutableState<Boolean>,
    private val photoPreview: MutableState<Bitmap?>,
    private val refresh: MutableState<Int>,
    private val error: MutableState<String?>
) : @Composable (LazyItemScope) -> Unit {
    /**
     * hasPendingWork is a plain Boolean fixed at construction, so only a new item instance changes
     * it, while busy and photoBytes are read as state here.
     */
    @Composable
    override fun invoke(item: LazyItemScope, ) {
        // The click handler is built anew on every composition, capturing the current state
        // holders and the fixed photoOperation and id.
        KobiButton(
            onClick = ServiceTicketPhotoButtonClick(
                photoOperation,
                scope,
                busy,
                detail,
                photoKind,
                photoCaption,
                photoBytes,
                detailScope,
                mediaStore,
                id,
                signatureName,
                signatureStrokes,
                signatureCurrent,
                signatureConfirmed,
                photoPreview,
                refresh,
                error
            ),
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy.value && !hasPendingWork && photoBytes.value != null,
            content = { ServiceTicketPhotoButtonLabel(busy)(this) }
        )
    }
}
