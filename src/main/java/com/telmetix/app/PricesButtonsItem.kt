/*
 * Draws the add-price and save buttons below the price list. Adding appends an empty
 * ContractPrice("", "") to the shared prices state. Saving passes the form model, values, prices,
 * route, refresh counter, index, saving and loading states to SaveContractClick. Both buttons are
 * enabled only while ready is true.
 */
package com.telmetix.app

import androidx.compose.runtime.remember
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.ContractForm
import com.telmetix.app.data.ContractList
import com.telmetix.app.data.ContractPrice
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton

import kotlinx.coroutines.CoroutineScope


internal class PricesButtonsItem(
    private val prices: MutableState<List<ContractPrice>>,
    private val ready: Boolean,
    private val firstField: CommercialField?,
    private val firstPrice: Int,
    private val coroutine: CoroutineScope,
    private val model: ContractForm,
    private val attempts: MutableState<Int>,
    private val error: MutableState<String?>,
    private val notice: MutableState<String?>,
    private val contractScroll: LazyListState,
    private val values: MutableState<Map<String, String>>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val route: MutableState<ContractDestination>,
    private val refresh: MutableIntState,
    private val index: MutableState<ContractList?>,
    private val saving: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The add callback is rebuilt only when a different prices state object arrives.
        val onAdd: () -> Unit = remember(prices) { { prices.value = prices.value + ContractPrice("", "") } }
        // With 199 prices the button is still enabled, and one click makes 200. At 200 it
        // disables, so this button cannot grow the list past 200. The check reads prices.value
        // during composition, so the enabled state follows list changes.
        KobiOutlinedButton(onAdd, enabled = ready && prices.value.size < 200) { Text("Fiyat ekle") }
        // Unlike onAdd, a new SaveContractClick is built on every recomposition, so it always
        // captures the current firstField, firstPrice and ready-time arguments.
        KobiButton(SaveContractClick(firstField, firstPrice, coroutine, model, attempts, error, notice, contractScroll, values, prices, identity, origin, route, refresh, index, saving, loading), enabled = ready) { Text("Kaydet") }
    }
}
