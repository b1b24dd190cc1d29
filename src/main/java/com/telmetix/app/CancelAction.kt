/*
 * Bundles a coroutine scope, an optional MobileSessionScope, an origin string, an id and several
 * Compose state holders into a no-argument callback that hands them all to cancel.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

private class CancelAction(
    private val scope: CoroutineScope,
    private val identity: MobileSessionScope?,
    private val origin: String,
    private val busy: MutableState<Boolean>,
    private val reason: MutableState<String>,
    private val cancelRequest: MutableState<Pair<String, String>?>,
    private val error: MutableState<String?>,
    private val id: Long,
    private val cancellation: MutableState<Boolean>,
    private val refresh: MutableIntState
) : () -> Unit {
    /**
     * The state objects are passed by reference, so cancel can write busy, error, refresh and the
     * rest, and composables reading them see the change.
     */
    override fun invoke() = cancel(
        scope, identity, origin, busy, reason, cancelRequest, error, id, cancellation, refresh
    )
}
