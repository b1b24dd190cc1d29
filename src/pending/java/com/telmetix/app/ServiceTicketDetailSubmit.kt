/*
 * Builds a click handler that sets busy and copies the row version, operation id, trimmed signer
 * name, confirmation flag and strokes into a map. It then launches a coroutine in the given scope
 * that hands that map, with the photo and signature states, to serviceTicketDetailQueueMedia. The
 * body is built before the launch, so edits made after the click do not change what is queued.
 */
package com.telmetix.app

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceMediaOutbox
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Returns a lambda and does nothing until it is invoked. Each stroke becomes a list of x/y maps,
 * so a stroke through (1,2) and (3,4) yields [{x=1,y=2},{x=3,y=4}]. rowVersion is null when detail
 * holds no object.
 */
internal fun ServiceTicketDetailSubmit(
  signatureOperation: String,
  scope: CoroutineScope,
  busy: MutableState<Boolean>,
  detail: MutableState<JsonObject?>,
  signatureName: MutableState<String>,
  signatureConfirmed: MutableState<Boolean>,
  signatureStrokes: MutableState<List<List<Offset>>>,
  detailScope: MobileSessionScope,
  mediaStore: ServiceMediaOutbox,
  id: Long,
  signatureCurrent: MutableState<List<Offset>>,
  photoBytes: MutableState<ByteArray?>,
  photoPreview: MutableState<Bitmap?>,
  photoCaption: MutableState<String>,
  refresh: MutableState<Int>,
  error: MutableState<String?>,
): () -> Unit = {
                      busy.value = true
                      val body = mapOf(
                        "rowVersion" to detail.value?.text("rowVersion"),
                        "operationId" to signatureOperation,
                        "signerName" to signatureName.value.trim(),
                        "confirmed" to signatureConfirmed.value,
                        "strokes" to signatureStrokes.value.map { stroke -> stroke.map { mapOf("x" to it.x, "y" to it.y) } },
                      )
                      scope.launch {
                        // This function never sets busy back to false. busy, error and the
                        // signature and photo states are passed along so
                        // serviceTicketDetailQueueMedia can update them.
                        serviceTicketDetailQueueMedia(
                          scope, busy, detailScope, mediaStore, id,
                          signatureName, signatureStrokes, signatureCurrent, signatureConfirmed, photoBytes, photoPreview,
                          photoCaption, refresh, error, true, body,
                        )
                      }
                    }
