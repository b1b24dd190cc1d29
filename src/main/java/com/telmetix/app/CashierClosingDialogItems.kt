/*
 * Builds the rows of a cashier closing dialog inside a lazy list from Compose state that the
 * caller owns. invoke adds rows in a fixed order: an error message, a busy indicator, and a load
 * button while there is no preview and no work running. After those come the preview, the register
 * disposition field, the warehouse title with its stock toggle, and one row per stock entry. Each
 * stage can stop the build early: no preview ends it after the first rows, a read-only preview
 * ends it after the preview, and a missing warehouse skips the stock part. The private composables
 * wrap shared widgets, add spacing and pass the same state objects on so that the child widgets
 * read and write them directly.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.CashierClosingPreview
import com.telmetix.app.data.CashierClosingStock
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope

@Suppress("MagicNumber")
internal class CashierClosingDialogItems(
    private val data: CashierClosingPreview?,
    private val editable: Boolean,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val previewState: MutableState<CashierClosingPreview?>,
    private val counted: BigDecimal,
    private val cash: MutableState<String?>,
    private val disposition: MutableState<Int>,
    private val countStock: MutableState<Boolean>,
    private val quantities: SnapshotStateMap<Pair<Long, Int>, String>,
) : Function1<LazyListScope, Unit> {

    override fun invoke(lazyListScope: LazyListScope) {
        // The value is read once into a local because a MutableState property cannot be smart
        // cast, and the item lambda needs a non-null String.
        val message = error.value
        if (message != null) {
            lazyListScope.item { ClosingDialogErrorContent(message) }
        }
        if (busy.value) {
            lazyListScope.item { CashierClosingBusyContent() }
        }
        // The load button is hidden while busy, so a second load cannot be started during a
        // running one, and the busy row shows instead.
        if (data == null && !busy.value) {
            lazyListScope.item { ClosingDialogLoadButton(scope, busy, previewState, error) }
        }
        // Every later row reads data, so without a preview only the error, busy and load rows can
        // appear.
        if (data == null) {
            return
        }
        lazyListScope.item { ClosingDialogPreviewContent(data, editable, counted, cash, busy) }
        // A read-only preview shows only the summary, without the register, warehouse and stock
        // controls.
        if (!editable) {
            return
        }
        // These are copied to locals for the same smart cast reason, because the item lambdas need
        // non-null Strings.
        val personalRegister = data.personalRegister
        if (personalRegister != null) {
            lazyListScope.item { KobiMobileSpacer(Modifier, 8.dp) }
            lazyListScope.item { ClosingDialogRegisterField(data, disposition, busy, personalRegister) }
        }
        val personalWarehouse = data.personalWarehouse
        if (personalWarehouse != null) {
            lazyListScope.item { ClosingDialogWarehouseTitle(personalWarehouse) }
            lazyListScope.item { ClosingDialogStockToggle(countStock, busy) }
        } else {
            // Without a warehouse the stock rows are skipped even when countStock is true.
            return
        }
        if (countStock.value) {
            val stock = data.stock
            // Rows are keyed by stockBalanceId so each row keeps its identity when the list
            // changes, and a lazy list rejects two items with the same key.
            lazyListScope.items(stock, key = { stockItem -> stockItem.stockBalanceId }) { stockItem ->
                ClosingDialogStockItemContent(stockItem, quantities, busy)
            }
        }
    }

    @Composable
    private fun ClosingDialogErrorContent(message: String) {
        KobiMobileErrorText(message, Modifier)
        KobiMobileSpacer(Modifier, 8.dp)
    }

    @Composable
    private fun ClosingDialogPreviewContent(
        data: CashierClosingPreview,
        editable: Boolean,
        counted: BigDecimal,
        cash: MutableState<String?>,
        busy: MutableState<Boolean>,
    ) {
        CashierPreview(data, editable, counted, cash, busy)
        KobiMobileSpacer(Modifier, 12.dp)
    }

    @Composable
    private fun ClosingDialogRegisterField(
        data: CashierClosingPreview,
        disposition: MutableState<Int>,
        busy: MutableState<Boolean>,
        personalRegister: String,
    ) {
        // The field is disabled while busy, so the disposition cannot change during a request.
        CashierRegisterDispositionField(
            personalRegister,
            data,
            disposition,
            !busy.value,
        )
        KobiMobileSpacer(Modifier, 8.dp)
    }

    @Composable
    private fun ClosingDialogWarehouseTitle(personalWarehouse: String) {
        KobiMobileTitleText(personalWarehouse, Modifier)
    }

    @Composable
    private fun ClosingDialogStockToggle(countStock: MutableState<Boolean>, busy: MutableState<Boolean>) {
        KobiMobileOptionCard(
            checkboxOption(
                label = "Stok say\u0131m\u0131 yap",
                checked = countStock.value,
                onCheckedChange = { next -> countStock.value = next },
                enabled = !busy.value,
            ),
            false,
            false,
            Modifier,
        )
    }

    @Composable
    private fun ClosingDialogStockItemContent(
        stockItem: CashierClosingStock,
        quantities: SnapshotStateMap<Pair<Long, Int>, String>,
        busy: MutableState<Boolean>,
    ) {
        CashierStockPreview(stockItem, quantities, busy)
    }

    @Composable
    private fun ClosingDialogLoadButton(
        scope: CoroutineScope,
        busy: MutableState<Boolean>,
        previewState: MutableState<CashierClosingPreview?>,
        error: MutableState<String?>,
    ) {
        CreatePrimaryButton("Kapan\u0131\u015f \u00d6nizleme", scope, busy, previewState, error)
    }
}
