/*
 * Builds a callback that sends the day closing through perform, using the given scope, busy flag
 * and error holder.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

import com.telmetix.app.data.CashierClosingCommand

import kotlinx.coroutines.CoroutineScope

internal fun cashierClosingAction(
    closingDraft: MutableState<CashierClosingCommand?>,
    store: MutableState<CashierPendingStore?>,
    dayStarted: MutableState<Boolean>,
    dataReceived: MutableState<Boolean>,
    coroutine: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>
): () -> Unit = {
    perform(coroutine, busy, error) {
        // This throws IllegalStateException when no closing draft is set; on success it clears the
        // draft and both day flags.
        cashierSendClosing(closingDraft, store, dayStarted, dataReceived)
    }
}
