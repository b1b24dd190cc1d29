/*
 * Three entry points, each shaped for the state types a screen piece holds, all funnel into the
 * private branchTradeWrite. They differ only in how they read the token, how they report errors
 * and how they push the current route onto history before opening the next one. The shared write
 * guards against overlap and stale sessions before launching, and checks the session again after
 * the server answers before it touches any state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The branch trades screen's write, for its pieces that hold its state (BranchTradesScreenConfirmAction,
// BranchTradeSubmitAction, SubmitAction), as the screen's own write does: one at a time with the loaded token for
// the current session; an operation id per path and payload keeps repeated submits idempotent; on success the route built
// from the returned id opens (pushed onto the history), or without one the route reloads.
private fun branchTradeWrite(
    attempts: Map<String, String>, coroutine: CoroutineScope, token: String?, saving: MutableState<Boolean>, loading: MutableState<Boolean>,
    identity: MobileSessionScope, origin: String, error: (String?) -> Unit, approversSaved: MutableState<Boolean>, refresh: MutableIntState,
    open: (BranchTradeRoute) -> Unit, path: String, input: JsonObject, operation: Boolean, next: ((Long) -> BranchTradeRoute)?,
) {
    // A function rather than a value, so it is evaluated again after the network call and a
    // session switch during the request is caught.
    fun current() = identity == ApiProvider.currentScope && origin == ApiProvider.baseURL
    val key = token.orEmpty()
    // Nothing starts while a save or load is running, without a token, or after the session or
    // server has changed.
    if (saving.value || loading.value || key.isBlank() || !current()) return
    saving.value = true; error(null)
    // The id is keyed by the path plus the payload's JSON text taken before operationId is added.
    // For example, path "/approve" with {"note":"x"} gives the key `/approve {"note":"x"}`, and a
    // resubmit of that key reuses the same id. The map must support put when operation is true.
    if (operation) input.addProperty("operationId", (attempts as MutableMap<String, String>).getOrPut("$path $input") { UUID.randomUUID().toString() })
    coroutine.launch {
        try {
            // The request goes to branchTradesPath followed by the given path, with the loaded
            // token.
            val response = ApiProvider.api.writeBranchTrade("$branchTradesPath$path", key, input)
            if (current()) {
                // Only a write to "/approvers" marks the approvers as saved.
                if (path == "/approvers") approversSaved.value = true
                // Without a route builder the refresh counter goes up by one; otherwise the route
                // built from the response's "id" opens.
                if (next == null) refresh.intValue += 1 else open(next(response.branchId("id")))
            }
        } catch (cancelled: CancellationException) { throw cancelled
        } catch (failure: Exception) { if (current()) error(userMessage(failure, "Şube işlemi tamamlanamadı."))
        } finally { saving.value = false }
    }
}

/**
 * For a screen whose route is never null: the current route is always pushed onto history before
 * the new one is set.
 */
internal fun branchTradesScreenWrite(
    attempts: Map<String, String>, coroutine: CoroutineScope, data: MutableState<JsonObject?>, saving: MutableState<Boolean>, loading: MutableState<Boolean>,
    identity: MobileSessionScope, origin: String, error: MutableState<String?>, approversSaved: MutableState<Boolean>, refresh: MutableIntState,
    history: MutableState<List<BranchTradeRoute>>, route: MutableState<BranchTradeRoute>, path: String, input: JsonObject, operation: Boolean, next: ((Long) -> BranchTradeRoute)?,
) = branchTradeWrite(attempts, coroutine, data.value?.sText("token"), saving, loading, identity, origin, { error.value = it }, approversSaved, refresh,
    { history.value = history.value + route.value; route.value = it }, path, input, operation, next)

/**
 * The route may be null; listOfNotNull keeps a null route off history. A route builder is required
 * here, so success always opens a route.
 */
internal fun writeTrade(
    attempts: Map<String, String>, coroutine: CoroutineScope, data: MutableState<JsonObject?>, saving: MutableState<Boolean>, loading: MutableState<Boolean>,
    identity: MobileSessionScope, origin: String, error: MutableState<String?>, approversSaved: MutableState<Boolean>, refresh: MutableIntState,
    history: MutableState<List<BranchTradeRoute>>, route: MutableState<BranchTradeRoute?>, path: String, input: JsonObject, operation: Boolean, next: (Long) -> BranchTradeRoute,
) = branchTradeWrite(attempts, coroutine, data.value?.sText("token"), saving, loading, identity, origin, { error.value = it }, approversSaved, refresh,
    { history.value = history.value + listOfNotNull(route.value); route.value = it }, path, input, operation, next)

/**
 * The receiver map holds the operation ids. The error state is non-null, so clearing stores an
 * empty string instead of null.
 */
internal fun MutableMap<String, String>.writeRoute(
    coroutine: CoroutineScope, data: MutableState<JsonObject>, saving: MutableState<Boolean>, loading: MutableState<Boolean>,
    identity: MobileSessionScope, origin: String, error: MutableState<String>, approversSaved: MutableState<Boolean>, refresh: MutableIntState,
    history: MutableState<List<BranchTradeRoute>>, route: MutableState<BranchTradeRoute?>, path: String, input: JsonObject, operation: Boolean, next: (Long) -> BranchTradeRoute,
) = branchTradeWrite(this, coroutine, data.value.sText("token"), saving, loading, identity, origin, { error.value = it.orEmpty() }, approversSaved, refresh,
    { history.value = history.value + listOfNotNull(route.value); route.value = it }, path, input, operation, next)

// The screen's checks as its pieces call them: an ISO day (yyyy-MM-dd, years 1..9999) and a reason of 1-500 characters.
internal fun String.isValidDate(): Boolean = runCatching { val parsed = LocalDate.parse(this); parsed.year in 1..9999 && parsed.toString() == this }.getOrDefault(false)

/**
 * Parse failures, and text that does not round-trip through LocalDate, count as invalid.
 */
internal fun isValidDate(date: MutableState<String>): Boolean = date.value.isValidDate()

/**
 * Whitespace-only text is rejected; the 500 limit counts UTF-16 characters.
 */
internal fun isValidReason(reason: MutableState<String>): Boolean = reason.value.isNotBlank() && reason.value.length <= 500

internal fun dateValue(date: MutableState<String>): String = date.value

internal fun quantitiesValue(quantities: MutableState<Map<Long, String>>): Map<Long, String> = quantities.value

// A return line's typed quantity (BranchTradeItemContent).
internal class BranchTradeQuantityChange(private val lineId: Long, private val quantities: MutableState<Map<Long, String>>) : (String) -> Unit {
    /**
     * Builds a new map so the state change is observed; a second entry for the same line replaces
     * the first.
     */
    override fun invoke(value: String) { quantities.value = quantities.value + (lineId to value) }
}

internal fun setConfirm(confirm: MutableState<TradeAction?>, value: TradeAction?) { confirm.value = value }

/**
 * Delegates to the JsonObject extension branchRows with the same key.
 */
internal fun branchRows(obj: JsonObject, key: String): List<JsonObject> = obj.branchRows(key)
