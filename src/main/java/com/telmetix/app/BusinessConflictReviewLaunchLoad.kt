/*
 * Starts loading the conflict review on the given coroutine scope. Every captured setting and
 * state holder is passed unchanged to loadReview.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BusinessConflictReviewLaunchLoad(
    private val tasks: CoroutineScope,
    private val base: String,
    private val scope: MobileSessionScope,
    private val operation: String,
    private val close: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val review: MutableState<JsonObject?>,
    private val replacement: MutableState<JsonObject?>,
    private val command: JsonObject,
) : () -> Unit {
    override fun invoke() {
        // The launch is not awaited, so invoke returns before the load finishes and may be called
        // again while a load is still running.
        tasks.launch {
            loadReview(base, scope, operation, close, busy, error, review, replacement, command)
        }
    }
}
