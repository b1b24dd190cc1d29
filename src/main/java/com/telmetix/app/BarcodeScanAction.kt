/*
 * Wraps a barcode scan as a no-argument callback: the constructor captures every state holder the
 * scan needs, from the scan queue and error text to basket rows, quote and match list, and each
 * invoke passes them all, along with the editable flag, to scanBarcode.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.telmetix.app.data.CashierOfflineData
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierQuote
import com.telmetix.app.data.MobileUsageMode

import kotlin.collections.ArrayDeque

import kotlinx.coroutines.CoroutineScope

internal class BarcodeScanAction(
    private val barcodeState: MutableState<String>,
    private val editable: Boolean,
    private val scanQueue: ArrayDeque<String>,
    private val errorState: MutableState<String?>,
    private val coroutine: CoroutineScope,
    private val scanningState: MutableState<Boolean>,
    private val choosingProductState: MutableState<Boolean>,
    private val modeState: State<MobileUsageMode?>,
    private val dataPackageState: MutableState<CashierOfflineData?>,
    private val rowsState: MutableState<List<CashierRow>>,
    private val quoteState: MutableState<CashierQuote?>,
    private val matchesState: MutableState<List<CashierOption>>,
) : () -> Unit {
    override fun invoke() {
        // The code argument is read from barcodeState at call time, so an edit made after
        // construction is what gets scanned; a blank field is passed through unchanged.
        scanBarcode(
            editable = editable,
            scanQueue = scanQueue,
            errorState = errorState,
            barcodeState = barcodeState,
            coroutine = coroutine,
            scanningState = scanningState,
            choosingProductState = choosingProductState,
            modeState = modeState,
            dataPackageState = dataPackageState,
            rowsState = rowsState,
            quoteState = quoteState,
            matchesState = matchesState,
            code = barcodeState.value,
        )
    }
}
