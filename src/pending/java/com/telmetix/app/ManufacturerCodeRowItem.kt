package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

/**
 * Lazy-list item showing the "manufacturerCode" field of d as a labelled detail row.
 */
internal class ManufacturerCodeRowItem(private val d: JsonObject) {
    @Composable
    operator fun invoke(`$this$item`: LazyItemScope) {
        // The label is fixed; the value comes from d at each composition.
        DetailRow("Tedarikçi ürün kodu", text(d, "manufacturerCode"))
    }
}
