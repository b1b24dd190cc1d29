/*
 * Lays out the cashier screen header as a padded column. The column holds a compact toolbar, whose
 * action slot shows CashierToolbarMenu and whose overflow menu shows CashierMenuContent, plus an
 * optional online-only label. The composable holds no state of its own. It passes the caller's
 * MutableState holders straight through, so writes made from either menu land in the caller's
 * state and recompose whatever reads them.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.CashierClosingCommand
import com.telmetix.app.data.CashierOfflineData
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierOptions
import com.telmetix.app.data.CashierResult
import com.telmetix.app.data.MobileUsageMode
import kotlinx.coroutines.CoroutineScope

/**
 * Most parameters are shared state holders rather than values. The toolbar menu receives the day,
 * result, closing, selection and data-package state. The overflow menu gets only the subset it
 * needs for pending sales, history and logout. pending and blockingPending are plain values, so
 * changes to them reach this code only through a recomposition with new arguments.
 */
@Composable
internal fun ColumnScope.CashierColumnContent(
    title: String,
    dayStage: CashierDayStage,
    pending: CashierPending?,
    busy: MutableState<Boolean>,
    scanning: MutableState<Boolean>,
    store: MutableState<CashierPendingStore?>,
    result: MutableState<CashierResult?>,
    closingDraft: MutableState<CashierClosingCommand?>,
    dayStarted: MutableState<Boolean>,
    dataReceived: MutableState<Boolean>,
    scope: CoroutineScope,
    error: MutableState<String?>,
    rows: MutableState<List<CashierRow>>,
    parked: MutableState<CashierParkedBasket?>,
    commercialHold: MutableState<CashierPending?>,
    showClosing: MutableState<Boolean>,
    mode: State<MobileUsageMode>,
    options: MutableState<CashierOptions?>,
    customer: MutableState<CashierOption?>,
    payment: MutableIntState,
    warehouse: MutableLongState,
    register: MutableLongState,
    dataPackage: MutableState<CashierOfflineData?>,
    mixed: MutableState<Boolean>,
    blockingPending: CashierPending?,
    logout: () -> Unit,
    pendingSales: MutableState<List<CashierPending>>,
    showPending: MutableState<Boolean>,
    showHistory: MutableState<Boolean>,
    onlineOnly: State<Boolean>,
) {
    // The column adds 12 dp of padding around the content and 4 dp between the toolbar and the
    // label.
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // White content colour is set on the toolbar. menuContent receives a dismiss callback, and
        // CashierMenuContent calls it before running each of its actions. The same busy, scanning
        // and rows holders go to both menus, so their enabled states stay consistent.
        CompactFieldToolbar(
            title = title,
            actionTag = "cashier.route.menu",
            actions = {
                CashierToolbarMenu(
                    dayStage = dayStage,
                    pending = pending,
                    busy = busy,
                    scanning = scanning,
                    store = store,
                    result = result,
                    closingDraft = closingDraft,
                    dayStarted = dayStarted,
                    dataReceived = dataReceived,
                    scope = scope,
                    error = error,
                    rows = rows,
                    parked = parked,
                    commercialHold = commercialHold,
                    showClosing = showClosing,
                    mode = mode,
                    options = options,
                    customer = customer,
                    payment = payment,
                    warehouse = warehouse,
                    register = register,
                    dataPackage = dataPackage,
                    mixed = mixed,
                )
            },
            contentColor = Color.White,
            showMenu = true,
            menuContent = { dismiss ->
                CashierMenuContent(
                    dismiss = dismiss,
                    pending = pending,
                    blockingPending = blockingPending,
                    logout = logout,
                    busy = busy,
                    scanning = scanning,
                    rows = rows,
                    pendingSales = pendingSales,
                    showPending = showPending,
                    showHistory = showHistory,
                )
            },
        )
        // onlineOnly.value is read during composition, so the label appears or disappears whenever
        // that state changes.
        if (onlineOnly.value) {
            Text(
                text = "Yalnızca çevrimiçi çalışma",
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
