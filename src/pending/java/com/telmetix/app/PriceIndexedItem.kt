package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.sourceInformation
import androidx.compose.ui.Modifier

import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.ContractForm
import com.telmetix.app.data.ContractPrice

import kotlin.jvm.internal.Lambda

/**
 * Renders one price card per index. Duplicates, the shared prices state and the form values are
 * passed through to the card content.
 */
class PriceIndexedItem(
    private val items: List<ContractPrice>,
    private val duplicates: Set<Long>,
    private val prices: MutableState<List<ContractPrice>>,
    private val ready: Boolean,
    private val attempts: MutableState<Int>,
    private val firstField: CommercialField,
    private val firstPrice: Int,
    private val model: ContractForm
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C188@8866L26:LazyDsl.kt#428nma")
        var dirty = changed
        // The scope is compared only when the caller left its bits unset. 4 marks it as changed, 2
        // as unchanged.
        if ((changed and 6) == 0) {
            dirty = changed or if (composer.changed(itemScope)) 4 else 2
        }
        // The index follows the same rule: 32 marks it as changed, 16 as unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // The index comes from the lazy list and must lie within items, or this throws.
        val price = items[index]
        composer.startReplaceGroup(1097592738)
        Card(Modifier.fillMaxWidth(), null, null, null, null, rememberComposableLambda(-718553069, true, `SalesContractsScreenKt$SalesContractsScreen$4$1$5$2$1`(price, duplicates, prices, index, ready, attempts, firstField, firstPrice, model)))
        composer.endReplaceGroup()
    }
}
