package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.CashierOfflineData
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierQuote
import com.telmetix.app.data.MobileUsageMode
import kotlinx.coroutines.CoroutineScope

/**
 * Lays out the barcode field, add button, barcode search and product search, then the keypad. The
 * field, add button and search button all get the same scan queue and state holders, so a barcode
 * takes the same path whichever control submits it.
 */
internal class CashierBasketRowContent(
    private val editable: Boolean,
    private val cashierOverlayOpen: Boolean,
    private val barcodeText: MutableState<String>,
    private val barcodeFocusRevision: MutableIntState,
    private val scanQueue: ArrayDeque<String>,
    private val errorMessage: MutableState<String?>,
    private val coroutineScope: CoroutineScope,
    private val scanningBarcode: MutableState<Boolean>,
    private val choosingExact: MutableState<Boolean>,
    private val mode: State<MobileUsageMode>,
    private val offlineData: MutableState<CashierOfflineData?>,
    private val basketRows: MutableState<List<CashierRow>>,
    private val quotePreview: MutableState<CashierQuote?>,
    private val exactOptions: MutableState<List<CashierOption>>,
    private val productSearchOpen: MutableState<Boolean>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Row(Modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Reading the focus revision here means changing it recomposes the field. The submit
            // handler is rebuilt on every recomposition because it captures the plain editable
            // flag, which an unkeyed remember would freeze at its first value.
            CashierBarcodeField(
                barcodeText.value,
                editable,
                !cashierOverlayOpen,
                barcodeFocusRevision.intValue,
                Modifier.weight(1f),
                remember { CashierBarcodeChange(barcodeText) },
                BarcodeScanAction(barcodeText, editable, scanQueue, errorMessage, coroutineScope, scanningBarcode, choosingExact, mode, offlineData, basketRows, quotePreview, exactOptions)
            )
            // Enabled only when editable and the text is not blank, so this button never submits
            // an empty barcode.
            CashierButton(
                BarcodeScanAction(barcodeText, editable, scanQueue, errorMessage, coroutineScope, scanningBarcode, choosingExact, mode, offlineData, basketRows, quotePreview, exactOptions),
                Modifier.heightIn(min = CashierControlHeight),
                editable && barcodeText.value.isNotBlank()
            ) {
                Icon(Icons.Default.Add, contentDescription = null)
            }
            // Rebuilt each recomposition for the same reason as the submit handler: it captures
            // editable by value.
            BarcodeSearchButton(CashierBarcodeSearchContent(editable), CashierBasketScanHandler(editable, scanQueue, errorMessage, barcodeText, coroutineScope, scanningBarcode, choosingExact, mode, offlineData, basketRows, quotePreview, exactOptions))
            // Disabled while a barcode scan is in progress. The opener can be remembered because
            // it holds only the state object.
            CashierButton(
                remember { CashierProductSearchOpener(productSearchOpen) },
                Modifier.size(CashierControlHeight),
                editable && !scanningBarcode.value
            ) {
                Icon(Icons.Default.Search, contentDescription = null)
            }
        }
        // Remembered safely because the handler reads barcodeText.value at call time, not when it
        // was built.
        CashierBarcodeKeypad(barcodeText.value, editable, remember { CashierBarcodeKeypadHandler(barcodeText) })
    }
}
