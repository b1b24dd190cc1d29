/*
 * Submits the conflict decision in the background. It clears the pending confirmation and marks
 * the screen busy, then sends the loaded review to OfflineBusiness.decide before calling close. On
 * failure it shows an error and drops both the review and the replacement, so they must be loaded
 * again. Busy is reset in every outcome.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.OfflineBusiness
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BusinessConflictReviewConfirmAction(
    private val tasks: CoroutineScope,
    private val confirm: MutableState<Boolean?>,
    private val busy: MutableState<Boolean>,
    private val base: String,
    private val scope: MobileSessionScope,
    private val operation: String,
    private val device: Boolean,
    private val close: () -> Unit,
    private val review: MutableState<JsonObject?>,
    private val replacement: MutableState<JsonObject?>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        confirm.value = null
        busy.value = true
        tasks.launch {
            try {
                // A missing review throws here, and the catch below handles it like any other
                // failure.
                val latest = review.value
                    ?: throw IllegalStateException("Required value was null.")
                // Only a device decision sends the replacement; any other decision sends null.
                val chosen = if (device) {
                    replacement.value
                } else {
                    null
                }
                OfflineBusiness.decide(base, scope, operation, latest, device, chosen)
                close()
            } catch (exception: Exception) {
                error.value = userMessage(exception, "Karar kaydedilemedi; kar\u015f\u0131la\u015ft\u0131rmay\u0131 yenileyin.")
                review.value = null
                replacement.value = null
            } finally {
                busy.value = false
            }
        }
    }
}
