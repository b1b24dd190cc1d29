/*
 * Packs everything one save needs into a no-argument callable that a button can hold as its click
 * handler, so every press forwards the same captured flags, strings, scope and state holders to
 * save.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

internal class SaveAction(
    private val reset: Boolean,
    private val operation: String,
    private val scope: CoroutineScope,
    private val record: MutableState<JsonObject?>,
    private val km: MutableState<String>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val reason: MutableState<String>,
    private val form: MutableState<JsonObject?>,
    private val path: String,
    private val route: MutableState<String?>
) : Function0<Unit> {
    /**
     * All thirteen values go to save in constructor order; the state holders themselves are
     * passed, so save reads their values at press time.
     */
    override fun invoke() {
      save(reset, operation, scope, record, km, error, busy, identity, origin, reason, form, path,
          route)
    }
}
