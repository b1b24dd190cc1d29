/*
 * Renders the return submit button as a lazy-list item. Each click passes every state it holds,
 * unchanged, to a new BranchTradeSubmitAction. It keeps no state of its own, so quantities, reason
 * and date are read at click time and validation sees whatever the rows and form hold at that
 * moment.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

private class BranchTradeSubmitButton(
    private val enabled: Boolean,
    private val model: JsonObject,
    private val destination: BranchTradeRoute,
    private val quantities: androidx.compose.runtime.MutableState<Map<Long, String>>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val reason: androidx.compose.runtime.MutableState<String>,
    private val date: androidx.compose.runtime.MutableState<String>,
    private val attempts: Map<String, String>,
    private val coroutine: kotlinx.coroutines.CoroutineScope,
    private val data: androidx.compose.runtime.MutableState<JsonObject?>,
    private val saving: androidx.compose.runtime.MutableState<Boolean>,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val identity: com.telmetix.app.data.MobileSessionScope,
    private val origin: String,
    private val approversSaved: androidx.compose.runtime.MutableState<Boolean>,
    private val refresh: androidx.compose.runtime.MutableIntState,
    private val history: androidx.compose.runtime.MutableState<List<BranchTradeRoute>>,
    private val routeState: androidx.compose.runtime.MutableState<BranchTradeRoute?>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override operator fun invoke(itemScope: LazyItemScope) {
        // Arguments are passed by position. reason and date share a type, as do saving, loading
        // and approversSaved, so a swap would still compile, and the order must match
        // BranchTradeSubmitAction's constructor exactly.
        Button(onClick = { BranchTradeSubmitAction(model, destination, quantities, error, reason, date, attempts, coroutine, data, saving, loading, identity, origin, approversSaved, refresh, history, routeState).invoke() }, enabled = enabled, content = { Text("İade gönder") })
    }
}
