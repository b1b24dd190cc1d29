/*
 * Renders, as a lazy list item, the submit button whose click runs SubmitAction with this item's
 * state holders. Only enabled is used here; every other field is passed on unchanged.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

/**
 * The fields mirror SubmitAction's constructor in the same order, so adding a parameter there
 * means adding it here and in the call below.
 */
private class SubmitButtonItem(
    private val enabled: Boolean,
    private val otherState: MutableLongState,
    private val sellerState: MutableLongState,
    private val buyerState: MutableLongState,
    private val dateState: MutableState<String>,
    private val errorState: MutableState<String>,
    private val linesState: MutableState<List<BranchTradeLine>>,
    private val destination: BranchTradeRoute,
    private val attempts: MutableMap<String, String>,
    private val scope: CoroutineScope,
    private val dataState: MutableState<JsonObject>,
    private val savingState: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val approversSavedState: MutableState<Boolean>,
    private val refreshState: MutableIntState,
    private val historyState: MutableState<List<BranchTradeRoute>>,
    private val routeState: MutableState<BranchTradeRoute?>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // A fresh SubmitAction is built on each recomposition. Because it holds the state objects
        // rather than their values, a click validates whatever the form holds at that moment.
        Button(
            SubmitAction(
                otherState,
                sellerState,
                buyerState,
                dateState,
                errorState,
                linesState,
                destination,
                attempts,
                scope,
                dataState,
                savingState,
                loadingState,
                identity,
                origin,
                approversSavedState,
                refreshState,
                historyState,
                routeState
            ),
            enabled = enabled
        ) { Text("Talep öner") }
    }
}
