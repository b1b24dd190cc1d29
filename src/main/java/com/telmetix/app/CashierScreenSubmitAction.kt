/*
 * Click handler for the cashier submit button that starts the screen's main perform step. Each
 * call builds a new CashierScreenPerformAction from the shared state holders. It gives that action
 * to perform together with the coroutine scope and the busy and error states.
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
import kotlinx.coroutines.CoroutineScope

/**
 * busy and error are kept here only for perform and are not handed to the perform action itself;
 * the other holders go to that action in constructor order.
 */
internal class CashierScreenSubmitAction(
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
    private val coroutine: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The action receives the holders themselves, not their current values, so anything it
        // writes is visible to every composable reading those same holders.
        perform(
            coroutine,
            busy,
            error,
            CashierScreenPerformAction(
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
            ),
        )
    }
}
