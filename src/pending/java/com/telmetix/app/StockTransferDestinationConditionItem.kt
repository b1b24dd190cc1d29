package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Lazy-list item showing the destination condition picker.
 */
internal class /* Compose Anonymous function */StockTransferDestinationConditionItem(
    private val destinationConditionState: MutableState<Int>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemsIndexed: LazyItemScope,
        composer: Composer,
        it: Int,
    ) {
        // Skips the whole item when no input changed and skipping is allowed.
        if (it and 0x51 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-710469205, it, -1, "com.telmetix.app.StockTransferDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:2860)")
        }
        // Must stay identical to the source picker's list so both sides offer the same codes.
        val options: List<Pair<Int, String>> =
            listOf(1 to "Kullanılabilir", 2 to "Hasarlı", 3 to "Karantina")
        val destinationCondition: Int =
            destinationConditionValue(destinationConditionState)
        composer.startReplaceGroup(1306612603)
        val destinationConditionReference: MutableState<Int> =
            destinationConditionState
        val rememberedValue: Any? =
            composer.rememberedValue()
        // Cached once per group, so the picker gets the same callback instance on every
        // recomposition.
        val onSelected: Function1<Int, Unit> = (if (rememberedValue == Composer.Empty) {
            val value: StockTransferDestinationConditionSetter =
                StockTransferDestinationConditionSetter(
                    destinationConditionReference,
                )
            composer.updateRememberedValue(value)
            value
        } else {
            rememberedValue
        }) as Function1<Int, Unit>
        composer.endReplaceGroup()
        SimplePicker(
            label = "Hedef durumu",
            options = options,
            selected = destinationCondition,
            onSelected = onSelected,
            composer = composer,
            changed = 3126,
        )
        // Closes the trace section opened above under the same check.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
