package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The count review's save and the screens' session check (SalesCountReviewSubmitAction.kt, SalesPersonnelAccountSave.kt).

/**
 * Sends the review action with the loaded count's token and note, then reloads the count.
 */
fun salesCountReviewSubmit(
    id: Long?, coroutine: CoroutineScope, data: MutableState<JsonObject?>, identity: MobileSessionScope, origin: String,
    saving: MutableState<Boolean>, error: MutableState<String?>, note: MutableState<String>, message: MutableState<String?>,
    refresh: MutableIntState, action: String,
) {
    val current = data.value
    fun isCurrent() = identity == ApiProvider.currentScope && origin == ApiProvider.baseURL
    if (current == null || id == null || saving.value || !isCurrent()) return
    saving.value = true; error.value = null
    coroutine.launch {
        try {
            val response = ApiProvider.api.saveSalesCountReview(id, sText(current, "token"), mapOf("action" to action, "note" to note.value.trim()))
            if (isCurrent()) { message.value = sText(response, "message"); data.value = null; note.value = ""; refresh.intValue += 1 }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            if (isCurrent()) error.value = exception.userMessage("Sayım kararı kaydedilemedi.")
        } finally {
            saving.value = false
        }
    }
}

/**
 * True while the session and server that opened the screen are still the current ones.
 */
internal fun isCurrentScreen(identity: MobileSessionScope?, origin: String?): Boolean =
    identity == ApiProvider.currentScope && origin == ApiProvider.baseURL
