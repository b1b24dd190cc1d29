/*
 * Bundles a suspending call to loadCashierScreen with the context and every state holder it fills,
 * so a caller can start the load with a single object. Mode comes in as read-only State while all
 * the others are mutable holders. Because the class is private, only code in this file can
 * construct it.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.telmetix.app.data.CashierClosingCommand
import com.telmetix.app.data.CashierOfflineData
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierOptions
import com.telmetix.app.data.MobileUsageMode

// Runs the screen's load step with all the state it fills in.
private class CashierLoadTask(
    private val context: Context,
    private val pendingSales: MutableState<List<CashierPending>>,
    private val parked: MutableState<CashierParkedBasket?>,
    private val commercialHold: MutableState<CashierPending?>,
    private val store: MutableState<CashierPendingStore?>,
    private val closingDraft: MutableState<CashierClosingCommand?>,
    private val dayStarted: MutableState<Boolean>,
    private val dataReceived: MutableState<Boolean>,
    private val mode: State<MobileUsageMode>,
    private val dataPackage: MutableState<CashierOfflineData?>,
    private val options: MutableState<CashierOptions?>,
    private val rows: MutableState<List<CashierRow>>,
    private val customer: MutableState<CashierOption?>,
    private val payment: MutableIntState,
    private val warehouse: MutableLongState,
    private val register: MutableLongState,
) {
    /**
     * As a suspend operator, it is written as task() and must run inside a coroutine. It returns
     * once loadCashierScreen returns.
     */
    suspend operator fun invoke() {
        // Arguments are positional, so their order must match loadCashierScreen's parameters.
        // Warehouse and register share a type, as do dayStarted and dataReceived, so swapping
        // either pair would still compile.
        loadCashierScreen(
            context,
            pendingSales,
            parked,
            commercialHold,
            store,
            closingDraft,
            dayStarted,
            dataReceived,
            mode,
            dataPackage,
            options,
            rows,
            customer,
            payment,
            warehouse,
            register,
        )
    }
}
