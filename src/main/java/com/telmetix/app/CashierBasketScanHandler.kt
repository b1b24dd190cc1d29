/*
 * Adapts a one-argument barcode callback to scanBarcode by capturing all other cashier state at
 * construction. The caller then supplies only the barcode, and every call shares the same queue,
 * flags and basket state holders.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.telmetix.app.data.CashierOfflineData
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierQuote
import com.telmetix.app.data.MobileUsageMode
import kotlinx.coroutines.CoroutineScope

/** Runs a barcode reported by the barcode search button through the cashier scan flow. */
internal class CashierBasketScanHandler(
    private val editable: Boolean,
    private val scanQueue: ArrayDeque<String>,
    private val errorMessage: MutableState<String?>,
    private val barcodeText: MutableState<String>,
    private val coroutineScope: CoroutineScope,
    private val scanningBarcode: MutableState<Boolean>,
    private val choosingExact: MutableState<Boolean>,
    private val mode: State<MobileUsageMode>,
    private val offlineData: MutableState<CashierOfflineData?>,
    private val basketRows: MutableState<List<CashierRow>>,
    private val quotePreview: MutableState<CashierQuote?>,
    private val exactOptions: MutableState<List<CashierOption>>
) : (String) -> Unit {
    /**
     * Arguments are forwarded in constructor order with the reported barcode last. editable is a
     * plain Boolean, so a handler keeps the value it was built with, while the other arguments are
     * shared state holders rather than snapshots.
     */
    override fun invoke(barcode: String) = scanBarcode(
        editable,
        scanQueue,
        errorMessage,
        barcodeText,
        coroutineScope,
        scanningBarcode,
        choosingExact,
        mode,
        offlineData,
        basketRows,
        quotePreview,
        exactOptions,
        barcode
    )
}
