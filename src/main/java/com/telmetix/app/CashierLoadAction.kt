/*
 * Forwards a cashier-screen load request to loadCashierScreen, passing all sixteen state holders
 * through unchanged and in the same order, so the caller's Compose states are the ones that the
 * load reads and writes.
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

/**
 * The expression body returns whatever loadCashierScreen returns. Being suspend, it must run
 * inside a coroutine. Any reordering of parameters here must be mirrored at the call site, because
 * several neighbouring arguments share the same type and would be swapped without a compile error.
 */
internal suspend fun runCashierLoad(
    context: Context,
    pendingSales: MutableState<List<CashierPending>>,
    parked: MutableState<CashierParkedBasket?>,
    commercialHold: MutableState<CashierPending?>,
    store: MutableState<CashierPendingStore?>,
    closingDraft: MutableState<CashierClosingCommand?>,
    dayStarted: MutableState<Boolean>,
    dataReceived: MutableState<Boolean>,
    mode: State<MobileUsageMode>,
    dataPackage: MutableState<CashierOfflineData?>,
    options: MutableState<CashierOptions?>,
    rows: MutableState<List<CashierRow>>,
    customer: MutableState<CashierOption?>,
    payment: MutableIntState,
    warehouse: MutableLongState,
    register: MutableLongState
) = loadCashierScreen(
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
    register
)
