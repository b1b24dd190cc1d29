/*
 * Saves a picked ticket photo through an invokable click handler: it reads the chosen bytes, marks
 * the screen busy, and in a coroutine queues the photo in the media outbox before clearing the
 * picker and trying the send. The handler shares its state holders with the screen, so changes to
 * busy, error and refresh show there. Refresh is bumped only after queueing and the send attempt
 * finish.
 */
package com.telmetix.app

import android.graphics.Bitmap
import android.util.Base64
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceMediaOutbox
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * "Fotoğrafı kaydet": the picked photo goes into the ticket's media outbox under this operation
 * (so a repeated press sends the same photo once), the selection is cleared, and the outbox sends it;
 * a failed send stays queued on the entry ("Bekleyen fotoğraf") and the ticket reloads either way.
 */
internal class ServiceTicketPhotoButtonClick(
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
    private val signatureStrokes: MutableState<List<List<Offset>>>,
    private val signatureCurrent: MutableState<List<Offset>>,
    private val signatureConfirmed: MutableState<Boolean>,
    private val photoPreview: MutableState<Bitmap?>,
    private val refresh: MutableState<Int>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // With no photo picked the press does nothing, and busy is never set.
        val bytes = photoBytes.value ?: return
        busy.value = true
        error.value = null
        scope.launch {
            try {
                requireServiceChanges()
                // Queueing comes first, so if requireServiceChanges or enqueue throws, the
                // selection stays and the error text invites the same operation again. The image
                // travels as single-line Base64 beside the ticket's rowVersion, which is null when
                // the detail isn't loaded.
                val entry = mediaStore.enqueue(
                    ApiProvider.baseURL,
                    detailScope,
                    id,
                    signature = false,
                    command = mapOf(
                        "rowVersion" to detail.value?.text("rowVersion"),
                        "kind" to photoKind.value,
                        "caption" to photoCaption.value.trim(),
                        "contentBase64" to Base64.encodeToString(bytes, Base64.NO_WRAP),
                    ),
                    operation = photoOperation,
                )
                // The picker is cleared only after queueing, because the outbox now owns the photo
                // and a later send failure does not leave it selected.
                photoBytes.value = null
                photoPreview.value = null
                photoCaption.value = ""
                sendOrKeep(mediaStore, entry, detailScope)
                // Reached whether the send succeeded or was kept, since sendOrKeep catches send
                // failures other than cancellation.
                refresh.value += 1
            } catch (exception: Exception) {
                // Cancellation is rethrown so the coroutine's cancellation isn't turned into a
                // user message.
                if (exception is CancellationException) throw exception
                error.value = exception.userMessage("Fotoğraf kaydedilemedi. Aynı işlemle tekrar deneyebilirsiniz.")
            } finally {
                // Runs on success, on failure and on cancellation, so the button re-enables in
                // each case.
                busy.value = false
            }
        }
    }
}
