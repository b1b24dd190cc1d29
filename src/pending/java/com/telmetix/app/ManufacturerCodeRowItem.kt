package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.google.gson.JsonObject

/**
 * Lazy-list item showing the "manufacturerCode" field of d as a labelled detail row.
 */
internal class ManufacturerCodeRowItem(private val d: JsonObject) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        `$this$item`: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        // Skips recomposition when d is unchanged and the composer allows skipping.
        if ((`$changed` and 81) == 16 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -48262644,
                `$changed`,
                -1,
                "com.telmetix.app.CatalogDetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:2981)"
            )
        }
        // The label is fixed; the value comes from d at each composition.
        DetailRow("Tedarikçi ürün kodu", text(d, "manufacturerCode"), `$composer`, 6)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
