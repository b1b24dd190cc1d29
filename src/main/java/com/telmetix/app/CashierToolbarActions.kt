/*
 * Chooses the cashier toolbar buttons from the day stage. An open day offers ending the day, and a
 * ready-to-send day offers sending the closing. Days that need data or are ready to start offer a
 * data download, and only the ready-to-start stage also offers starting the day. Every button
 * reads or writes the caller's shared states, so enablement follows busy, scanning, store and
 * result, and other stages show nothing.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FileDownload
import androidx.compose.material.icons.rounded.StopCircle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CashierClosingCommand
import com.telmetix.app.data.CashierOfflineData
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierOptions
import com.telmetix.app.data.CashierResult
import com.telmetix.app.data.MobileUsageMode

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun RowScope.CashierToolbarActions(
    dayStage: CashierDayStage,
    pending: CashierPending?,
    busy: MutableState<Boolean>,
    scanning: MutableState<Boolean>,
    store: MutableState<CashierPendingStore?>,
    result: MutableState<CashierResult?>,
    closingDraft: MutableState<CashierClosingCommand?>,
    dayStarted: MutableState<Boolean>,
    dataReceived: MutableState<Boolean>,
    coroutine: CoroutineScope,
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
) {
    // True only when nothing is busy or scanning, a store is loaded and no result is shown; the
    // end, send and start buttons all depend on it.
    val canWork = !busy.value && !scanning.value && store.value != null && result.value == null
    when (dayStage) {
        // Ending also requires no pending sale, an empty cart, no parked basket and no commercial
        // hold; tapping only raises showClosing so the closing dialog appears.
        CashierDayStage.Open -> FieldToolbarAction(
            text = "Günü bitir",
            color = fieldEndColor,
            enabled = canWork && pending == null && rows.value.isEmpty() && parked.value == null && commercialHold.value == null,
            icon = Icons.Rounded.StopCircle
        ) { showClosing.value = true }
        // cashierClosingAction builds a lambda from these states, and the trailing call runs it
        // immediately on tap.
        CashierDayStage.ReadyToSend -> FieldToolbarAction(
            text = "Veri gönder",
            color = Color(0xFF7C3AED),
            enabled = canWork
        ) { cashierClosingAction(closingDraft, store, dayStarted, dataReceived, coroutine, busy, error)() }
        CashierDayStage.NeedsData, CashierDayStage.ReadyToStart -> {
            // Download ignores scanning and result, so it stays usable whenever the app is idle
            // and a store exists.
            FieldToolbarAction(
                text = "Veri al",
                color = fieldDownloadColor,
                enabled = !busy.value && store.value != null,
                icon = Icons.Rounded.FileDownload
            ) { cashierDownloadAction(store, mode, options, rows, customer, payment, warehouse, register, dataReceived, dataPackage, mixed, coroutine, busy, error)() }
            // NeedsData shows the download button alone; the start button needs data already
            // received.
            if (dayStage == CashierDayStage.ReadyToStart) {
                FieldToolbarAction(
                    text = "Güne başla",
                    color = Color(0xFF15803D),
                    enabled = canWork
                ) {
                    perform(coroutine, busy, error) {
                        // Throws if the store became null between rendering and the tap.
                        val pendingStore = checkNotNull(store.value)
                        // The server preview supplies the work date used both for the block check
                        // and for startDay.
                        val preview = ApiProvider.api.cashierClosing()
                        // Status 1: count awaits manager approval, 2: work day already closed.
                        if (preview.status == 1 || preview.status == 2) {
                            error.value = when (preview.status) {
                                1 -> "Gün sonu sayımı yönetici onayı bekliyor."
                                else -> "Bu iş günü kapatıldı. Aynı gün yeniden başlama ayarını yöneticinizle kontrol edin."
                            }
                            // Leaves the day unstarted and only shows the message, so dayStarted
                            // stays false.
                            return@perform
                        }
                        // If the store blocked this exact work date, the block is cleared in
                        // online mode, with no customer, or when no warehouse is set (0 or below);
                        // otherwise prices are resynced.
                        if (pendingStore.blockedWorkDate() == preview.workDate) {
                            if (mode.value == MobileUsageMode.Online || customer.value == null || warehouse.value <= 0L) {
                                pendingStore.blockWorkDate(null)
                            } else {
                                syncPrices(customer, warehouse, mixed, payment, store)
                            }
                        }
                        // The store records the start before the flag flips, so the UI changes
                        // only after the store has recorded it.
                        pendingStore.startDay(preview.workDate)
                        dayStarted.value = true
                    }
                }
            }
        }
        else -> Unit
    }
}
