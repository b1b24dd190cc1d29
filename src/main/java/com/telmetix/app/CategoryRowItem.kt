/*
 * Lazy-list item showing the "category" field of the given JSON object in a labelled detail row.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class CategoryRowItem(private val d: JsonObject) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        DetailRow("Kategori", d.text("category"))
    }
}
