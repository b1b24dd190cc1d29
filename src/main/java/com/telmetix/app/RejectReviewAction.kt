/*
 * Wraps the reject click for a cashier-closing review as a no-argument function object. It
 * forwards every captured state holder to reviewCashierClosing with the "reject" decision.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

internal class RejectReviewAction(
    private val row: JsonObject,
    private val id: Long?,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val error: MutableState<String?>,
    private val note: MutableState<String>,
    private val data: MutableState<JsonObject?>,
    private val refresh: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // The non-blank note requirement is enforced by the button's enabled flag in
        // ReviewNoteAndActions, not here. Invoking this directly submits whatever note holds, even
        // blank text.
        reviewCashierClosing(id, scope, busy, identity, origin, error, note, data, refresh, "reject", row)
    }
}
