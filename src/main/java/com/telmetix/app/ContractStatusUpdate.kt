/*
 * Sends a contract status change to the API. Only when isCurrent accepts the session identity and
 * origin does it then show a success notice and bump the refresh counter so observers reload.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope

internal suspend fun updateContractStatus(
    action: ContractAction,
    body: JsonObject,
    identity: MobileSessionScope?,
    origin: String,
    noticeState: MutableState<String?>,
    refreshState: MutableIntState,
    status: String
) {
    // If this call throws, the exception reaches the caller and neither the notice nor the refresh
    // happens.
    ApiProvider.api.changeContractStatus(action.path, status, body)
    if (isCurrent(identity, origin)) {
        setNotice(noticeState, "Kontrat güncellendi.")
        val currentRefresh = refreshCount(refreshState)
        // Raising the counter, for example from 3 to 4, gives a new value, so anything keyed on it
        // runs again.
        setRefreshCount(refreshState, currentRefresh + 1)
    }
}
