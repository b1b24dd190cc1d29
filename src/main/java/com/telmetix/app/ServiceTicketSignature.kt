/*
 * Captures and saves the customer's signature for a ticket. The pad composable records drag
 * points, scaled to 0..1 of its size, into shared holders for finished strokes, the stroke in
 * progress and a confirmation flag, and redraws them by scaling back to pixels.
 * saveServiceSignature checks that state, queues the strokes and the signer name in the media
 * outbox, clears the pad and tries the send through sendOrKeep, which the photo save uses as well.
 */
package com.telmetix.app

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.PendingServiceMedia
import com.telmetix.app.data.ServiceMediaOutbox
import com.telmetix.app.data.ServiceWorkOutbox
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The customer's signature pad of a ticket: strokes start and end through the ticket's pointer
 * handlers, points are kept normalized to 0..1 of the pad (at most 512 a stroke).
 */
@Composable
internal fun ServiceSignaturePad(
    strokes: MutableState<List<List<Offset>>>,
    current: MutableState<List<Offset>>,
    confirmed: MutableState<Boolean>,
    enabled: Boolean,
) {
    // The 8:3 pad draws from normalized points, so a point at x 0.5 lands at 200 px on a 400 px
    // wide pad, and the drawing rescales with the pad. The stroke in progress is drawn as one more
    // stroke. A one-point stroke draws nothing, because zipWithNext yields no pairs.
    Canvas(
        Modifier.fillMaxWidth().aspectRatio(8f / 3f).background(Color.White).border(1.dp, Muted)
            .pointerInput(enabled) {
                // Gesture detection is keyed on enabled, so it restarts when enabled flips, and no
                // handler runs while it is false. A drag point at x 200 on a 400 px pad becomes
                // 0.5, and positions outside the pad clamp to 0 or 1. Points are added only to a
                // stroke that already holds a point, so a drag whose start left current empty
                // draws nothing. A stroke stops growing at 512 points. Cancelling drops the stroke
                // in progress without adding it to strokes.
                if (enabled) detectDragGestures(
                    onDragStart = SignaturePointerHandler(this, strokes, current, confirmed),
                    onDragEnd = SignatureStrokeEndHandler(current, strokes),
                    onDragCancel = { current.value = emptyList() },
                    onDrag = { change, _ ->
                        change.consume()
                        val point = Offset((change.position.x / size.width).coerceIn(0f, 1f), (change.position.y / size.height).coerceIn(0f, 1f))
                        if (current.value.isNotEmpty() && current.value.size < 512) current.value = current.value + point
                    },
                )
            }
            .semantics { contentDescription = "Müşteri imza alanı" },
    ) {
        (strokes.value + listOf(current.value)).forEach { stroke ->
            stroke.zipWithNext().forEach { (a, b) -> drawLine(Ink, Offset(a.x * size.width, a.y * size.height), Offset(b.x * size.width, b.y * size.height), 3.dp.toPx(), cap = StrokeCap.Round) }
        }
    }
}

/**
 * "İmzayı kaydet": a confirmed drawing with the signer's name goes into the ticket's media outbox as
 * a signature and is sent; the pad is cleared once it is queued.
 */
internal fun saveServiceSignature(
    operation: String,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    detail: MutableState<JsonObject?>,
    signerName: MutableState<String>,
    strokes: MutableState<List<List<Offset>>>,
    current: MutableState<List<Offset>>,
    confirmed: MutableState<Boolean>,
    detailScope: MobileSessionScope,
    mediaStore: ServiceMediaOutbox,
    id: Long,
    refresh: MutableState<Int>,
    error: MutableState<String?>,
) {
    // Nothing is queued unless the drawing is confirmed, has at least one finished stroke and has
    // a non-blank signer name. This check runs synchronously, before busy is set.
    if (!confirmed.value || strokes.value.isEmpty() || signerName.value.isBlank()) {
        error.value = "En az yeterli imza çizilip onaylandıktan sonra imzacı olarak eklenebilir."
        return
    }
    busy.value = true
    error.value = null
    scope.launch {
        try {
            requireServiceChanges()
            // Each stroke is sent as a list of [x, y] pairs in 0..1, so a point at (0.25, 0.5)
            // becomes [0.25, 0.5]. A throw here or from requireServiceChanges leaves the pad and
            // the name in place for a retry.
            val entry = mediaStore.enqueue(
                ApiProvider.baseURL,
                detailScope,
                id,
                signature = true,
                command = mapOf(
                    "rowVersion" to detail.value?.text("rowVersion"),
                    "signerName" to signerName.value.trim(),
                    "strokes" to strokes.value.map { stroke -> stroke.map { listOf(it.x, it.y) } },
                ),
                operation = operation,
            )
            // The pad and the name are cleared only after queueing, since the outbox entry now
            // holds the signature.
            SignatureClearAll(strokes, current, confirmed)()
            signerName.value = ""
            sendOrKeep(mediaStore, entry, detailScope)
            // Reached whether the send succeeded or its failure was kept in the outbox.
            refresh.value += 1
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            error.value = exception.userMessage("İmza kaydedilemedi. Aynı işlemle tekrar deneyebilirsiniz.")
        } finally {
            busy.value = false
        }
    }
}

/** Sends a queued photo or signature now; a failure stays in the outbox with its message, to be retried. */
internal suspend fun sendOrKeep(mediaStore: ServiceMediaOutbox, entry: PendingServiceMedia, detailScope: MobileSessionScope) {
    // Any send failure other than cancellation is recorded on the entry, with a message and
    // whether the outbox may retry it on its own, so the caller goes on to its refresh.
    try {
        ServiceMediaOutbox.send(mediaStore, entry, detailScope)
    } catch (exception: Exception) {
        if (exception is CancellationException) throw exception
        // A throw from failure itself is not caught here and reaches the caller's catch, which
        // shows the error.
        mediaStore.failure(entry, ServiceWorkOutbox.failureMessage(exception), ServiceWorkOutbox.mayRetryAutomatically(exception))
    }
}
