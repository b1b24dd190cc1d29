/*
 * Forwards every argument unchanged, in the same order, to downloadData and adds no logic of its
 * own.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.telmetix.app.data.CashierOfflineData
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierOptions
import com.telmetix.app.data.MobileUsageMode

/**
 * Suspends until downloadData returns; any exception it throws reaches the caller, which from
 * cashierDownloadAction is perform.
 */
internal suspend fun cashierDownloadData(
    store: MutableState<CashierPendingStore?>,
    mode: State<MobileUsageMode>,
    options: MutableState<CashierOptions?>,
    rows: MutableState<List<CashierRow>>,
    customer: MutableState<CashierOption?>,
    payment: MutableIntState,
    warehouse: MutableLongState,
    register: MutableLongState,
    dataReceived: MutableState<Boolean>,
    dataPackage: MutableState<CashierOfflineData?>,
    mixed: MutableState<Boolean>
) {
    // Order must match downloadData's parameters: warehouse and register are both
    // MutableLongState, so swapping them would still compile.
    downloadData(
        store,
        mode,
        options,
        rows,
        customer,
        payment,
        warehouse,
        register,
        dataReceived,
        dataPackage,
        mixed
    )
}
