/*
 * Renders one JSON item from a list as a full-width card with 16dp rounded corners. Tapping the
 * card passes that item, the openInvoice callback and the shared embeddedInvoice state to
 * openCatalogItemA.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

// Katalog detay listesindeki tıklanabilir öğe kartı; tıklanınca öğeyi açar.
class CatalogItemCard(
    private val items: List<JsonObject>,
    private val openInvoice: (kind: String, uid: String) -> Unit,
    private val embeddedInvoice: MutableState<CatalogItemAView?>
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * Because the class implements a composable (LazyItemScope, Int) -> Unit, an instance can be
     * handed directly to a lazy list as item content, and the list supplies the index.
     */
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, so the lazy list's item count must not exceed
        // items.size, or this throws IndexOutOfBoundsException.
        val item = items[index]
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { openCatalogItemA(item, openInvoice, embeddedInvoice) },
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Surface),
        ) {
            CatalogItemBody(item)
        }
    }
}
