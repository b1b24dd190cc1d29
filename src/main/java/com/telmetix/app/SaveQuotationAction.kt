/*
 * Callback that saves a quotation. It first clears the pending decision, then runs saveQuotation
 * through work with the shared scope, busy and error state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

private class SaveQuotationAction(
    private val decision: MutableState<Boolean?>,
    private val quote: JsonObject?,
    private val record: Long?,
    private val accepted: Boolean,
    private val name: MutableState<String>,
    private val note: MutableState<String>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val data: MutableState<JsonObject?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // This runs synchronously before work is called, so the decision state is reset even if
        // the save later fails.
        decision.value = null
        work(scope, busy, identity, origin, error) {
            saveQuotation(quote, record, accepted, name, note, identity, origin, data)
        }
    }
}
