/*
 * Supplies a LazyColumn's content as an object, emitting one text button per current match. A
 * click first passes the chosen option, with the rows, quote and error state, to addProduct. It
 * then hands the matches, scan queue, coroutine scope, scanning flag, mode and data package to
 * cashierScreenCloseProductChoice. Every holder is shared with the caller, so those updates reach
 * the screen that owns them.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.telmetix.app.data.CashierOfflineData
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierQuote
import com.telmetix.app.data.MobileUsageMode
import kotlinx.coroutines.CoroutineScope
import kotlin.collections.ArrayDeque

// Lists the matched products; picking one adds it to the basket and closes the product choice.
internal class CashierListContent(
    private val matches: MutableState<List<CashierOption>>,
    private val rows: MutableState<List<CashierRow>>,
    private val quote: MutableState<CashierQuote?>,
    private val error: MutableState<String?>,
    private val choosingProduct: MutableState<Boolean>,
    private val scanQueue: ArrayDeque<String>,
    private val coroutine: CoroutineScope,
    private val scanning: MutableState<Boolean>,
    private val mode: State<MobileUsageMode>,
    private val dataPackage: MutableState<CashierOfflineData?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Reads the list once so the count, the key lambda and the item lambda all index the same
        // snapshot.
        val list = matches.value
        // Keys are option ids, so ids must be distinct within one list. Compose rejects duplicate
        // keys. The content type is null for every row.
        lazyColumn.items(list.size, { list[it].id }, { null }) {
            val option = list[it]
            TextButton(
                {
                    // The product is added before the choice is closed.
                    addProduct(rows, quote, error, option)
                    cashierScreenCloseProductChoice(
                        matches,
                        choosingProduct,
                        scanQueue,
                        coroutine,
                        scanning,
                        mode,
                        dataPackage,
                        rows,
                        quote,
                        error,
                    )
                },
            ) { Text(getProductLabel(option)) }
        }
    }
}
