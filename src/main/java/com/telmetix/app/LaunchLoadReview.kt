/*
 * Wraps the review load as a zero-argument callback. invoke launches a coroutine in tasks that
 * builds LoadReviewSuspend from the captured context, base, scope, item and state handles, then
 * runs it. invoke returns before the load finishes.
 */
package com.telmetix.app

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceEvidenceReview

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LaunchLoadReview(
    private val tasks: CoroutineScope,
    private val context: Context,
    private val base: String,
    private val scope: MobileSessionScope,
    private val item: ServiceEvidenceReview.Item,
    private val busyDelegate: MutableState<Boolean>,
    private val errorDelegate: MutableState<String?>,
    private val reviewDelegate: MutableState<JsonObject?>,
    private val confirmedDelegate: MutableState<Boolean>,
    private val strokesDelegate: MutableState<List<List<Offset>>>,
    private val completedDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        tasks.launch {
            // Arguments are positional, and busy, confirmed and completed share the type
            // MutableState<Boolean>, so reordering them here or in LoadReviewSuspend still
            // compiles but swaps the flags.
            LoadReviewSuspend(
                context,
                base,
                scope,
                item,
                busyDelegate,
                errorDelegate,
                reviewDelegate,
                confirmedDelegate,
                strokesDelegate,
                completedDelegate,
            ).run()
        }
    }
}
