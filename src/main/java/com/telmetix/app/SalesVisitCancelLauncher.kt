/*
 * Cancels one sales visit document when invoked as a no-argument callback. It closes the
 * confirmation, raises the cancelling flag and launches a coroutine. Unsent documents are
 * cancelled only in the local store. Posted ones are sent to the API, marked locally and reloaded.
 * The result goes to errorState, and the cancelling flag is cleared on every path.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.SalesFieldStore
import com.telmetix.app.data.sText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

internal class SalesVisitCancelLauncher(
    private val coroutine: CoroutineScope, private val confirmState: MutableState<Boolean>, private val cancellingState: MutableState<Boolean>,
    private val scope: MobileSessionScope, private val base: String, private val document: VisitDocument, private val operation: String,
    private val changed: () -> Unit, private val reasonState: MutableState<String>, private val postedState: MutableState<JsonObject?>,
    private val togetherState: MutableState<Boolean>, private val errorState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        confirmState.value = false
        cancellingState.value = true
        coroutine.launch {
            try {
                // Throws IllegalStateException if the active session or base URL differs from the
                // captured one, so no request goes to another session or server.
                check(ApiProvider.currentScope == scope && ApiProvider.baseURL == base)
                // A serverId of zero or below means the server never received the document.
                if (document.serverId <= 0) SalesFieldStore.cancelUnsentDocument(base, scope, operation)
                else {
                    val body = JsonObject().apply {
                        // The row version comes from the last posted copy; if that copy is null,
                        // this throws and shows as an error.
                        addProperty("reason", reasonState.value.trim()); addProperty("rowVersion", checkNotNull(postedState.value).sText("rowVersion"))
                        addProperty("cancelLinked", togetherState.value); add("linkedSnapshot", postedState.value?.get("linkedSnapshot"))
                    }
                    ApiProvider.api.cancelSalesVisitDocument(operation, body); SalesFieldStore.markDocument(base, scope, "sales-cancelled", operation)
                    // The session is checked again because it may have changed during the call. A
                    // failed reload is ignored because the cancellation already succeeded.
                    if (ApiProvider.currentScope == scope && ApiProvider.baseURL == base) try { postedState.value = ApiProvider.api.salesVisitDocument(operation) } catch (reload: Exception) { if (reload is CancellationException) throw reload }
                }
                errorState.value = null; changed()
            } catch (error: Exception) {
                // Rethrowing cancellation lets the coroutine stop instead of showing an error.
                if (error is CancellationException) throw error
                // HTTP errors show the server's message field if it parses and is not blank;
                // otherwise a fixed text is shown.
                errorState.value = if (error is HttpException) runCatching { JsonParser.parseString(error.response()?.errorBody()?.string()).asJsonObject.sText("message") }.getOrNull()?.ifBlank { null } ?: "Belge iptal edilemedi." else error.message
            } finally {
                cancellingState.value = false
            }
        }
    }
}
