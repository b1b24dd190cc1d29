/*
 * Passes the same form state as the loyalty action to the shared submit function, differing only
 * in the "/settlement" path given last. Because it is a () -> Unit, an instance can be handed
 * straight to onClick, and it passes the state holders themselves rather than snapshots of their
 * values.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

internal class SettlementSubmitAction(
    private val scope: CoroutineScope,
    private val schema: MutableState<JsonObject?>,
    private val busy: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val error: MutableState<String?>,
    private val values: MutableState<JsonObject?>,
    private val route: SourceInvoiceRoute,
    private val lines: MutableState<List<JsonObject>>,
    private val parts: MutableState<List<JsonObject>>,
    private val estimate: MutableState<JsonObject?>,
    private val loyalty: MutableState<List<JsonObject>>,
    private val receipt: MutableState<JsonObject?>,
) : () -> Unit {
    /**
     * Same positional order as the loyalty action, with only the path changed.
     */
    override fun invoke() = submit(
        scope,
        schema,
        busy,
        identity,
        origin,
        error,
        values,
        route,
        lines,
        parts,
        estimate,
        loyalty,
        receipt,
        "/settlement",
    )
}
