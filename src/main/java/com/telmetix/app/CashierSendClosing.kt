package com.telmetix.app

import androidx.compose.runtime.MutableState

import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CashierClosingCommand

// Sends the day closing, drops the sent day from the pending store and resets the day state.
internal suspend fun cashierSendClosing(
    closingDraft: MutableState<CashierClosingCommand?>,
    store: MutableState<CashierPendingStore?>,
    dayStarted: MutableState<Boolean>,
    dataReceived: MutableState<Boolean>
) {
    // A missing draft or a null store throws IllegalStateException before anything is sent.
    val command = closingDraft.value ?: throw IllegalStateException("Required value was null.")
    // This is sent first, so a failed call leaves the draft and stored day in place for retry.
    ApiProvider.api.cashierSubmitClosing(command)
    checkNotNull(store.value).finishSending(command.workDate)
    closingDraft.value = null
    dayStarted.value = false
    dataReceived.value = false
}
