/*
 * Shows the card for a finished cashier sale: its document number, its grand total, a button that
 * opens that sale's detail and a button that starts a new sale. The class holds the completed
 * result and many Compose states owned by the caller, and it only writes to them from the button
 * handlers. Most of these states are never read here; they are kept only so the new-sale handler
 * can hand them to loadCashierScreen when the options are missing. The content must be invoked
 * inside a ColumnScope, so its rows and buttons stack one under another in the caller's column.
 */
package com.telmetix.app

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.telmetix.app.data.CashierClosingCommand
import com.telmetix.app.data.CashierOfflineData
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierOptions
import com.telmetix.app.data.CashierQuote
import com.telmetix.app.data.CashierResult
import com.telmetix.app.data.MobileUsageMode

import kotlinx.coroutines.CoroutineScope

/**
 * Each state is shared with the rest of the cashier screen, so a write here changes what the other
 * composables read on their next recomposition.
 */
internal class CashierSectionCardContent(
    private val completed: CashierResult,
    private val detailIdState: MutableState<Long?>,
    private val resultState: MutableState<CashierResult?>,
    private val rowsState: MutableState<List<CashierRow>>,
    private val quoteState: MutableState<CashierQuote?>,
    private val receivedState: MutableState<String>,
    private val paymentState: MutableIntState,
    private val optionsState: MutableState<CashierOptions?>,
    private val customerState: MutableState<CashierOption?>,
    private val context: Context,
    private val pendingSalesState: MutableState<List<CashierPending>>,
    private val parkedState: MutableState<CashierParkedBasket?>,
    private val commercialHoldState: MutableState<CashierPending?>,
    private val storeState: MutableState<CashierPendingStore?>,
    private val closingDraftState: MutableState<CashierClosingCommand?>,
    private val dayStartedState: MutableState<Boolean>,
    private val dataReceivedState: MutableState<Boolean>,
    private val modeState: State<MobileUsageMode?>,
    private val dataPackageState: MutableState<CashierOfflineData?>,
    private val warehouseState: MutableLongState,
    private val registerState: MutableLongState,
    private val coroutine: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>
) {
    /**
     * Reads only the fixed completed value, so the document and amount shown stay the same for the
     * whole life of this instance.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        CashierValueRow("Belge", completed.documentNumber)
        HorizontalDivider(color = MaterialTheme.colorScheme.outline)
        // The grand total is passed through cashierMoney before it is shown, rather than printed
        // raw.
        CashierValueRow("Tutar", cashierMoney(completed.grandTotal))
        // Only sets detailIdState to this sale's id; nothing here clears it again.
        CashierButton(
            onClick = {
                detailIdState.value = completed.id
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Detay")
        }
        CashierButton(
            onClick = {
                // Reset the basket for a new sale; reload the options if they are not loaded yet
                resultState.value = null
                rowsState.value = emptyList()
                quoteState.value = null
                receivedState.value = ""
                paymentState.intValue = 1
                customerState.value = optionsState.value?.defaultCustomer
                if (optionsState.value == null) {
                    // When the options are null, the reset above has already set the customer to
                    // null. The reload then receives customerState, rowsState and paymentState
                    // together with the other states, and the work runs under the busy and error
                    // states given to perform.
                    perform(coroutine, busyState, errorState) {
                        loadCashierScreen(context, pendingSalesState, parkedState, commercialHoldState, storeState, closingDraftState, dayStartedState, dataReceivedState, modeState, dataPackageState, optionsState, rowsState, customerState, paymentState, warehouseState, registerState)
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            secondary = true
        ) {
            Text("Yeni Satış")
        }
    }
}
