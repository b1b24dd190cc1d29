/*
 * Sends the reviewer's decision on one evidence item and reports the outcome through Compose
 * state. run builds an optional signature payload and calls ServiceEvidenceReview.decide with the
 * loaded review. On success it calls close with the reconfirm flag. Any exception instead sets a
 * user-facing error and clears the stored review, and the busy flag is lowered in every case.
 */
package com.telmetix.app

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceEvidenceReview

internal class DecideReviewSuspend(
    private val item: ServiceEvidenceReview.Item,
    private val reconfirm: Boolean,
    private val context: Context,
    private val base: String,
    private val scope: MobileSessionScope,
    private val close: (Boolean) -> Unit,
    private val signerDelegate: MutableState<String>,
    private val confirmedDelegate: MutableState<Boolean>,
    private val strokesDelegate: MutableState<List<List<Offset>>>,
    private val reviewDelegate: MutableState<JsonObject?>,
    private val errorDelegate: MutableState<String?>,
    private val busyDelegate: MutableState<Boolean>,
) {
    suspend fun run() {
        try {
            val signature: JsonObject? = if (item.kind == "signature" && reconfirm) {
                JsonObject().apply {
                    addProperty("signerName", signerValue(signerDelegate).trim())
                    addProperty("confirmed", confirmedValue(confirmedDelegate))
                    // Each stroke becomes a list of x/y maps, so a stroke with points (1,2) and
                    // (3,4) serializes as [[{"x":1.0,"y":2.0},{"x":3.0,"y":4.0}]].
                    add(
                        "strokes",
                        Gson().toJsonTree(
                            strokesValue(strokesDelegate).map { stroke ->
                                stroke.map { point -> mapOf("x" to point.x, "y" to point.y) }
                            },
                        ),
                    )
                }
            } else {
                null
            }
            // checkNotNull throws when no review is loaded, and that exception is handled by the
            // catch below in the same way as a failed decide.
            ServiceEvidenceReview.decide(
                context,
                base,
                scope,
                item,
                checkNotNull(reviewValue(reviewDelegate)),
                reconfirm,
                signature,
            )
            // Reached only after decide returns without throwing.
            close(reconfirm)
        } catch (e: Exception) {
            setError(errorDelegate, e.userMessage("Karar tamamlanamadı. Karşılaştırmayı yenileyin; kanıtlar korundu."))
            setReview(reviewDelegate, null)
        } finally {
            setBusy(busyDelegate, false)
        }
    }
}
