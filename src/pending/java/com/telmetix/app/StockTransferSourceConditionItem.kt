package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Lazy-list item showing the source condition picker, bound to sourceConditionState.
 */
internal class /* Compose Anonymous function */StockTransferSourceConditionItem(
    private val sourceConditionState: MutableState<Int>,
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
            traceEventStart(-152485142, it, -1, "com.telmetix.app.StockTransferDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:2860)")
        }
        // Codes 1–3 are the values the state stores. Keep this list matching the destination
        // picker's list.
        val options: List<Pair<Int, String>> =
            listOf(1 to "Kullanılabilir", 2 to "Hasarlı", 3 to "Karantina")
        val sourceCondition: Int =
            sourceConditionValue(sourceConditionState)
        composer.startReplaceGroup(1306608182)
        val sourceConditionReference: MutableState<Int> =
            sourceConditionState
        val rememberedValue: Any? =
            composer.rememberedValue()
        // Cached once per group, so the picker gets the same callback instance on every
        // recomposition.
        val onSelected: Function1<Int, Unit> = (if (rememberedValue == Composer.Empty) {
            val value: StockTransferSourceConditionSetter =
                StockTransferSourceConditionSetter(
                    sourceConditionReference,
                )
            composer.updateRememberedValue(value)
            value
        } else {
            rememberedValue
        }) as Function1<Int, Unit>
        composer.endReplaceGroup()
        SimplePicker(
            label = "Kaynak durumu",
            options = options,
            selected = sourceCondition,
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
