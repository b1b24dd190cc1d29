/*
 * Starts the decide step of a service evidence review from a zero-argument callback. On invoke it
 * passes null to setConfirmation and raises the busy flag on the calling thread. It then launches
 * DecideReviewSuspend in tasks with the captured item, signature inputs and state handles, so
 * invoke returns before the server call ends.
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

internal class DecideAndLaunch(
    private val tasks: CoroutineScope,
    private val confirmationDelegate: MutableState<Boolean?>,
    private val busyDelegate: MutableState<Boolean>,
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
) : () -> Unit {
    override fun invoke() {
        setConfirmation(confirmationDelegate, null)
        // Busy is raised here but lowered only in the finally block of DecideReviewSuspend.run, so
        // each run that starts pairs this true with a false, whether decide succeeds or throws.
        setBusy(busyDelegate, true)
        tasks.launch {
            DecideReviewSuspend(
                item,
                reconfirm,
                context,
                base,
                scope,
                close,
                signerDelegate,
                confirmedDelegate,
                strokesDelegate,
                reviewDelegate,
                errorDelegate,
                busyDelegate,
            ).run()
        }
    }
}
