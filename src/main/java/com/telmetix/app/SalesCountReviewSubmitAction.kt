/*
 * Wraps a review submission as a no-argument callback: invoking it clears the pending pair and
 * then passes the fixed action string, together with all the shared screen state, to
 * salesCountReviewSubmit.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope

import kotlinx.coroutines.CoroutineScope

internal class SalesCountReviewSubmitAction(
    private val action: String,
    private val pendingDelegate: MutableState<Pair<String, String>?>,
    private val id: Long?,
    private val coroutine: CoroutineScope,
    private val dataDelegate: MutableState<JsonObject?>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val savingDelegate: MutableState<Boolean>,
    private val errorDelegate: MutableState<String?>,
    private val noteDelegate: MutableState<String>,
    private val messageDelegate: MutableState<String?>,
    private val refreshDelegate: MutableIntState,
) : Function0<Unit> {
    /**
     * Pending is cleared before the submit call starts, so it is already null by the time
     * salesCountReviewSubmit runs, whatever that call then does with the rest of the state.
     */
    override fun invoke() {
        pendingDelegate.value = null
        salesCountReviewSubmit(
            id, coroutine, dataDelegate, identity, origin, savingDelegate, errorDelegate, noteDelegate, messageDelegate, refreshDelegate,
            action
        )
    }
}
