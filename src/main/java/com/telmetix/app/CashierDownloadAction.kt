/*
 * Wraps cashierDownloadData in a no-argument callback that a screen can invoke. Each call starts
 * the download through perform and passes the same state holders every time. The download
 * therefore writes its results straight into the caller's options, rows, selection and flags.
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

import kotlinx.coroutines.CoroutineScope

internal fun cashierDownloadAction(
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
    mixed: MutableState<Boolean>,
    coroutine: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>
): () -> Unit {
    // The lambda captures the state objects, not their values, so each call reads and writes their
    // current contents.
    return {
        // Only perform receives busy and error; the download never sees them.
        perform(coroutine, busy, error) {
            cashierDownloadData(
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
    }
}
