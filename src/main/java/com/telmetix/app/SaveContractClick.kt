/*
 * Every press first increments attempts, which SalesContractsPriceContent uses to reveal row
 * problems. With no invalid field or price row, it builds the JSON input and passes a
 * SaveContractAction to mutate; otherwise it scrolls the list to the first problem.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.lazy.LazyListState

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.ContractForm
import com.telmetix.app.data.ContractList
import com.telmetix.app.data.ContractPrice
import com.telmetix.app.data.MobileSessionScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Kaydetme düğmesi: form geçerliyse kontratı kaydeder, değilse ilk hatalı satıra kaydırır.
internal class SaveContractClick(
    private val firstField: CommercialField?,
    private val firstPrice: Int,
    private val coroutine: CoroutineScope,
    private val model: ContractForm,
    private val attempts: MutableState<Int>,
    private val error: MutableState<String?>,
    private val notice: MutableState<String?>,
    private val contractScroll: LazyListState,
    private val values: MutableState<Map<String, String>>,
    private val prices: MutableState<List<ContractPrice>>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val route: MutableState<ContractDestination>,
    private val refresh: MutableIntState,
    private val index: MutableState<ContractList?>,
    private val saving: MutableState<Boolean>,
    private val loading: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        attempts.value = attempts.value + 1
        // A null firstField and a negative firstPrice mean that no invalid commercial field or
        // price row was found.
        if (firstField == null && firstPrice < 0) {
            val input =
                commercialInput(model.fields, values.value) { error.value = it }
                    ?: return
            val priceList = JsonArray()
            for (price in prices.value) {
                // Tamamen boş fiyat satırları atlanır.
                if (price.productId.isBlank() && price.unitNetPrice.isBlank()) continue
                val productId = price.productId.toLongOrNull()
                // Comma decimals are accepted, so " 12,50 " becomes 12.50.
                val unitNetPrice =
                    price.unitNetPrice.trim()
                        .replace(',', '.')
                        .toBigDecimalOrNull()
                // 12.50 passes with precision 4 and scale 2; "1E+3" parses with scale -3 and is
                // rejected, as is any row that has only one of the two values.
                if (productId == null || unitNetPrice == null || unitNetPrice.precision() > 28 || unitNetPrice.scale() !in 0..28) {
                    error.value = "Kontrat fiyat satırında ürün ve geçerli birim fiyat birlikte girilmelidir."
                    return
                }
                val row = JsonObject()
                row.addProperty("productId", productId)
                row.addProperty("unitNetPrice", unitNetPrice)
                priceList.add(row)
            }
            // The form's contract, revision and row version identifiers are sent alongside the
            // rows.
            input.add("prices", priceList)
            input.addProperty("contractId", model.contractId)
            input.addProperty("revisionId", model.revisionId)
            input.addProperty("rowVersion", model.rowVersion)
            mutate(
                coroutine,
                index,
                saving,
                loading,
                identity,
                origin,
                error,
                notice,
                SaveContractAction(input, model, identity, origin, route, notice, refresh)
            )
        } else {
            // Hata ve bildirim satırları listenin başında yer alır.
            val problemIndex = (if (error.value != null) 1 else 0) + if (notice.value == null) 0 else 1
            // Price rows sit after one more item; with an error shown, no notice and firstPrice 2,
            // the target is 1 + 1 + 2 = 4. When a field failed, the target is the first item after
            // the banners.
            val index = problemIndex + if (firstField == null) 1 + firstPrice else 0
            // Scrolling animates, so it runs in the coroutine scope.
            coroutine.launch(block = ScrollToItemAction(contractScroll, index))
        }
    }
}
