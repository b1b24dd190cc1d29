/*
 * Gathers the cashier screen state into one object so a lazy list item can render the cashier
 * section. Invoking it passes every constructor value unchanged, in the same order, to
 * CashierSectionBody, which sits inside CashierSectionCard. The object keeps no state of its own:
 * all mutable values are Compose state holders owned by the caller, so any write the body makes is
 * seen by whoever created those holders.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.telmetix.app.data.CashierClosingCommand
import com.telmetix.app.data.CashierOfflineData
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierOptions
import com.telmetix.app.data.CashierQuote
import com.telmetix.app.data.CashierResult
import com.telmetix.app.data.MobileUsageMode
import kotlinx.coroutines.CoroutineScope

/**
 * completed and context are plain values, not state, so a new completed result only reaches the
 * body when a new instance is built; mode is read-only State, while the rest are holders the body
 * may write.
 */
internal class CashierSectionItem(
    private val completed: CashierResult?,
    private val detailId: MutableState<Long?>,
    private val result: MutableState<CashierResult?>,
    private val rows: MutableState<List<CashierRow>>,
    private val quote: MutableState<CashierQuote?>,
    private val received: MutableState<String>,
    private val payment: MutableIntState,
    private val options: MutableState<CashierOptions?>,
    private val customer: MutableState<CashierOption?>,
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
    private val warehouse: MutableLongState,
    private val register: MutableLongState,
    private val coroutine: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        CashierSectionCard {
            // Arguments are positional, so reordering parameters here or in CashierSectionBody
            // without matching both would silently swap values of the same type, such as warehouse
            // and register.
            CashierSectionBody(
                completed,
                detailId,
                result,
                rows,
                quote,
                received,
                payment,
                options,
                customer,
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
                warehouse,
                register,
                coroutine,
                busy,
                error,
            )
        }
    }
}
