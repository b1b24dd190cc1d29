/*
 * Wipes the signature by emptying the strokes, unconfirming, removing strokes and signedAtUtc from
 * the draft, then persisting it.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope

internal class OfflineVisitClearStrokes(
    private val strokes: MutableState<List<List<Offset>>>,
    private val confirmed: MutableState<Boolean>,
    private val draftState: MutableState<JsonObject?>,
    private val identity: MobileSessionScope?,
    private val base: String,
    private val revision: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        setStrokes(strokes, emptyList()); setConfirmed(confirmed, false)
        // Requires a non-null draft, because !! throws otherwise.
        currentDraft(draftState)!!.remove("strokes")
        currentDraft(draftState)!!.remove("signedAtUtc")
        // The single save after both removals stores the fully cleared state.
        offlineVisitScreenPersist(identity, base, draftState, revision)
    }
}
