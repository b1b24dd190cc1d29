/*
 * Starts an offline visit when invoked, passing permissions, ticket, draft, error, busy and step
 * holders to runAction. Its work step captures location metadata for the visit and converts it to
 * a JSON object. It then calls OfflineVisitWorkflow.begin with the session, the current record and
 * that JSON, and stores the returned draft.
 */
package com.telmetix.app

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.OfflineVisitWorkflow

import kotlinx.coroutines.CoroutineScope

/**
 * All inputs, including current, are fixed at construction, so a changed record needs a new
 * instance.
 */
internal class OfflineVisitSubmitAction(
    private val context: Context,
    private val base: String,
    private val identity: MobileSessionScope?,
    private val permissions: Set<String>,
    private val ticket: Long,
    private val current: JsonObject?,
    private val draftState: MutableState<JsonObject?>,
    private val coroutine: CoroutineScope,
    private val errorState: MutableState<String?>,
    private val busyState: MutableState<Boolean>,
    private val stepState: MutableIntState,
) : Function0<Unit> {
    /**
     * checkNotNull throws IllegalStateException inside work when identity is null, so begin runs
     * only with a session.
     */
    override fun invoke() = offlineVisitScreenAction(
        permissions,
        coroutine,
        errorState,
        busyState,
        identity,
        base,
        ticket,
        draftState,
        stepState,
        work = {
            val metadata = ServiceLocationTracking.captureForVisit(context)
            setDraft(
                draftState,
                OfflineVisitWorkflow.begin(
                    base,
                    checkNotNull(identity),
                    permissions, ticket, Gson().toJsonTree(metadata).asJsonObject,
                    current,
                ),
            )
        },
    )
}
