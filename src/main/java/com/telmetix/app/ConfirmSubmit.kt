/*
 * Callback that first passes false to setConfirm for the shared confirm flag and then calls submit
 * with the screen's shared state holders. It is a plain () -> Unit, so it can be handed to
 * anything that takes a no-argument callback.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

internal class ConfirmSubmit(
    private val confirm: MutableState<Boolean>,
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
    override fun invoke() {
        // Runs before submit, so this update has already happened even if submit throws.
        setConfirm(confirm, false)
        submit(scope, schema, busy, identity, origin, error, values, route, lines, parts, estimate, loyalty, receipt, "")
    }
}
