/*
 * Builds the scrollable body of a batch product-label screen as a function over LazyListScope,
 * reading every value from Compose state holders that it shares with the search bar, the row click
 * handlers and the paging buttons. Each call emits items in a fixed order: search bar, permission
 * notice, status message, progress row, error, empty notice, one row per product, then the paging
 * row. Row clicks and paging write back into the shared state, so the next call shows the updated
 * selection and page.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.sId

/**
 * Implements (LazyListScope) -> Unit so an instance can be passed directly as a LazyColumn's
 * content. It takes the state objects rather than their values.
 */
private class BatchProductLabelsScreenContent(
    private val generate: Boolean,
    private val canGenerate: Boolean,
    private val selectedState: MutableState<Set<Long>>,
    private val queryState: MutableState<String>,
    private val submittedState: MutableState<String>,
    private val pageState: MutableIntState,
    private val barcodeState: MutableState<String>,
    private val messageState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>,
    private val generatingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val rowsState: MutableState<List<JsonObject>>,
    private val nextState: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    /**
     * Each delegated property reads its state's current value on every access. Only page is a var,
     * because the next-page button increments it in place.
     */
    private val selected by selectedState
    private var page by pageState
    private val loading by loadingState
    private val generating by generatingState
    private val next by nextState
    private val message by messageState
    private val error by errorState
    private val rows by rowsState

    override fun invoke(LazyColumn: LazyListScope) {
        LazyColumn.item {
            BatchProductLabelsSearchBar(
                selectedState,
                queryState,
                submittedState,
                pageState,
                barcodeState,
            )
        }
        // The notice shows only when generation is requested but not permitted. It adds a line and
        // leaves the rest of the list in place.
        if (generate && !canGenerate) {
            LazyColumn.item {
                Text(
                    "PRODUCTS_VIEW, BARCODE_VIEW ve BARCODE_TEMPLATE_VIEW izinleri gerekli.",
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
            }
        }
        message?.let { statusText ->
            LazyColumn.item {
                Text(
                    statusText,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                )
            }
        }
        // A single progress row covers both activities. If both flags are true, the generating
        // label takes precedence.
        if (loading || generating) {
            LazyColumn.item {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                    Text(if (generating) "Barkodlar üretiliyor" else "Ürünler yükleniyor")
                }
            }
        }
        error?.let { errorText ->
            LazyColumn.item {
                Text(
                    errorText,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(16.dp),
                )
            }
        }
        // The empty notice stays hidden while loading or when an error is set, so a failed fetch
        // shows only the error. For example, loading=false, rows empty and error=null shows it.
        if (!loading && rows.isEmpty() && error == null) {
            LazyColumn.item {
                Text(
                    "Ürün bulunamadı.",
                    modifier = Modifier.padding(16.dp).fillMaxWidth(),
                    textAlign = TextAlign.Center,
                )
            }
        }
        // Keys must be unique within a LazyColumn, and Compose rejects duplicates. Every row
        // returns a null content type, so all rows share one type.
        LazyColumn.items(
            rows,
            key = { product -> BatchProductLabelsKey(product) },
            contentType = { null },
        ) { product ->
            val productId = product.sId("id")
            // This one membership check drives both the trailing content and whether the row
            // accepts clicks.
            val isSelected = selected.contains(productId)
            ListItem(
                // Selection is capped at 100 products; already selected rows stay clickable to deselect.
                modifier = Modifier.clickable(
                    enabled = !generating && (isSelected || selected.size < 100),
                    onClick = BatchProductLabelsToggle(isSelected, productId, selectedState),
                ),
                headlineContent = { BatchProductLabelsHeadline(product) },
                supportingContent = { BatchProductLabelsSupporting(product) },
                trailingContent = { BatchProductLabelsTrailing(isSelected) },
            )
        }
        // The paging row is always the last item, even when there are no rows.
        LazyColumn.item {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The previous button appears only from page 2 onward.
                if (page > 1) {
                    TextButton(BatchProductLabelsPrevious(pageState), enabled = !loading) { Text("Önceki") }
                }
                Text("Sayfa $page", modifier = Modifier.padding(vertical = 12.dp))
                // Next appears only while nextState is true. Both buttons are disabled during
                // loading but not during generation.
                if (next) {
                    TextButton({ page += 1 }, enabled = !loading) { Text("Sonraki") }
                }
            }
        }
    }
}
