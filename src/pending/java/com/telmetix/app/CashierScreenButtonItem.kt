package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.telmetix.app.data.CashierClosingCommand
import com.telmetix.app.data.CashierOfflineData
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierOptions
import com.telmetix.app.data.MobileUsageMode
import kotlinx.coroutines.CoroutineScope

/**
 * List item that shows the submit button. It is only added when nothing else occupies the screen
 * and busy is false.
 */
private class CashierScreenButtonItem(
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
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        item: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Nothing changed and the composer allows skipping this group
        if ((changed and 81) == 16 && composer.skipping) {
            // Leaves the button from the previous pass in place without rebuilding it.
            composer.skipToGroupEnd()
        } else {
            // traceEventStart and traceEventEnd are both guarded by the same check, so an open
            // trace event is always closed.
            if (isTraceInProgress()) {
                traceEventStart(
                    1444543874,
                    changed,
                    -1,
                    "com.telmetix.app.CashierScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CashierScreen.kt:1079)",
                )
            }
            // The mask 0x1fe marks arguments 1 through 8 (the null and false values after the
            // click action) as defaulted, so they are not used. Only the click action and the
            // content lambda are supplied.
            Button(
                CashierScreenSubmitAction(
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
                    coroutine,
                    busy,
                    error,
                ),
                null,
                false,
                null,
                null,
                null,
                null,
                null,
                null,
                `ComposableSingletons$CashierScreenKt`.`lambda-29`,
                composer,
                805306368,
                0x1fe,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
