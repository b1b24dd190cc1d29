/*
 * Renders the price at a given index as a full-width card. It passes the price, the duplicate set,
 * the shared prices state and the form state on to SalesContractsPriceContent.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.ContractForm
import com.telmetix.app.data.ContractPrice


internal class PriceIndexedItem(
    private val items: List<ContractPrice>,
    private val duplicates: Set<Long>,
    private val prices: MutableState<List<ContractPrice>>,
    private val ready: Boolean,
    private val attempts: MutableState<Int>,
    private val firstField: CommercialField?,
    private val firstPrice: Int,
    private val model: ContractForm
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // items[index] throws for an out-of-range index. The index itself is also forwarded to the
        // content.
        val price = items[index]
        Card(Modifier.fillMaxWidth()) { SalesContractsPriceContent(price, duplicates, prices, index, ready, attempts, firstField, firstPrice, model) }
    }
}
