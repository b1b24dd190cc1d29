/*
 * Saves a sales personnel account through the API, and touches screen state only while the same
 * screen and session are still current. A failure message goes to done, while a success clears the
 * pending action, shows the server message and bumps the refresh counter.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText

import java.util.concurrent.CancellationException

internal suspend fun salesPersonnelAccountSave(id: Long, record: JsonObject, command: JsonObject, done: (String?) -> Unit, identity: MobileSessionScope?, origin: String?, action: MutableState<String?>, message: MutableState<String?>, refresh: MutableIntState) {
    try {
        // Returns early, without calling done, if the screen has already changed.
        if (!isCurrentScreen(identity, origin)) return
        val response = ApiProvider.api.saveSalesPersonnelAccount(id, sText(record, "token"), command)
        // Checked again because the screen may have changed while the suspended call was running.
        if (isCurrentScreen(identity, origin)) {
            action.value = null
            message.value = sText(response, "message")
            // Bumping the counter tells observers to reload; for example, 4 becomes 5.
            refresh.intValue = refresh.intValue + 1
        }
    } catch (error: CancellationException) {
        // Rethrown so coroutine cancellation is not reported as a save failure.
        throw error
    } catch (error: Exception) {
        if (isCurrentScreen(identity, origin)) {
            done(userMessage(error, "İşlem kaydedilemedi."))
        }
    }
}
