/*
 * Sends the deletion request with the loaded info's token and the prepared body. The returned
 * message and the switch into verification are applied only if the session and origin are still
 * current.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope

internal suspend fun submitDeletionRequest(data: AccountDeletionInfo, body: JsonObject, identity: MobileSessionScope, origin: String, notice: MutableState<String>, code: MutableState<String>, confirmed: MutableState<Boolean>, verifying: MutableState<Boolean>) {
    val message = ApiProvider.api.requestAccountDeletion(data.token, body)
    // Only apply the result while the same session and origin are still active
    if (isCurrent(identity, origin)) {
        setNoticeValue(notice, message.message)
        // Clears any earlier code and confirmation so the verification step starts empty.
        setCodeValue(code, "")
        setConfirmedValue(confirmed, false)
        setVerifyingValue(verifying, true)
    }
}
