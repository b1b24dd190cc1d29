/*
 * Runs when the user confirms a pending trade action. It closes the confirmation, then checks the
 * reason if the action needs one. If the reason fails the check, it sets an error. Otherwise it
 * sends the action's path and a JSON body to branchTradesScreenWrite, along with all of the
 * screen's shared state holders. The action's flags also decide which route constructor, if any,
 * goes with the write.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the TradeAction chosen for confirmation and every state holder that
 * branchTradesScreenWrite needs. Being a () -> Unit, it can be passed anywhere a plain callback is
 * expected.
 */
internal class BranchTradesScreenConfirmAction(
    private val action: TradeAction,
    private val confirmState: MutableState<TradeAction?>,
    private val reasonState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val attempts: Map<String, String>,
    private val coroutine: CoroutineScope,
    private val dataState: MutableState<JsonObject?>,
    private val savingState: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val approversSavedState: MutableState<Boolean>,
    private val refreshState: MutableIntState,
    private val historyState: MutableState<List<BranchTradeRoute>>,
    private val routeState: MutableState<BranchTradeRoute>
) : () -> Unit {
    override fun invoke() {
                    // confirmState is cleared before validation, so the confirmation goes away
                    // even when the reason check below fails and only the error message is left.
                    confirmState.value = null
                    // A required reason is rejected when it is blank or longer than 200 characters
                    // after trimming. For example, 198 characters padded with spaces to 210 passes
                    // the check, and the untrimmed text is what goes into the body.
                    if (action.reasonRequired && (reasonState.value.isBlank() || reasonState.value.trim().length > 200)) errorState.value = "İptal gerekçesini girin (en fazla 200 karakter)." else {
                        // The last two arguments repeat reasonRequired and pick a route
                        // constructor. fulfill gives BranchTradeRoute::Trade, otherwise
                        // reasonRequired gives BranchTradeRoute::Approval, otherwise null. fulfill
                        // wins when both flags are set.
                        branchTradesScreenWrite(
                            attempts,
                            coroutine,
                            dataState,
                            savingState,
                            loadingState,
                            identity,
                            origin,
                            errorState,
                            approversSavedState,
                            refreshState,
                            historyState,
                            routeState,
                            action.path,
                            JsonObject().apply {
                                // The "approve" key is written only when the action carries an
                                // approve value, so actions without one send no such key.
                                action.approve?.let {
                                    addProperty(
                                        "approve",
                                        it
                                    )
                                }
                                // "reason" is sent only for reasonRequired actions, which are
                                // exactly the ones validated above, so its content has already
                                // passed the length check.
                                if (action.reasonRequired) addProperty(
                                    "reason",
                                    reasonState.value
                                )
                            },
                            action.reasonRequired,
                            if (action.fulfill) BranchTradeRoute::Trade else if (action.reasonRequired) BranchTradeRoute::Approval else null
                        )
                    }
    }
}
