/*
 * Holds the inputs of one review load and forwards them, in the same order, to the suspending
 * loadReview function when run is called. Because run suspends, it must be called from a
 * coroutine, which LaunchLoadReview supplies. No state is changed here beyond what loadReview does
 * with the handles passed to it.
 */
package com.telmetix.app

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceEvidenceReview

internal class LoadReviewSuspend(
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
) {
    suspend fun run() {
        loadReview(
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
        )
    }
}
