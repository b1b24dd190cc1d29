/*
 * Fills a lazy list for a paged product dashboard by writing into the state holders it is given.
 * The header always appears, bound to the search, query, page, retry, busy and error state. The
 * summary, the product cards and the pager appear only when the response object is non-null. Card
 * clicks set the selected state, and pager buttons set the page state.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows

internal class DashboardProductLazyContent(
    private val data: JsonObject?,
    private val search: MutableState<String>,
    private val query: MutableState<String>,
    private val page: MutableIntState,
    private val retry: MutableIntState,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val canViewCost: Boolean,
    private val showCost: MutableState<Boolean>,
    private val selected: MutableState<Long?>,
    private val origin: String
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
            scope.item {
                DashboardProductHeader(
                    search = search,
                    query = query,
                    page = page,
                    retry = retry,
                    busy = busy,
                    error = error
                )
            }
            if (data != null) {
                scope.item {
                    DashboardProductSummary(data, canViewCost, showCost)
                }

                // The empty message is added as an extra item, and the pager below still renders.
                if (sRows(data, "items").isEmpty()) scope.item { emptyProductsMessage() }
                val items = sRows(data, "items")
                // Each product's key comes from productKey, so keys must be unique within a page,
                // since Compose lazy lists reject duplicate keys.
                scope.items(items.size, { index -> productKey(items[index]) }) { index ->
                    val item = items[index]
                    Card(Modifier.fillMaxWidth().clickable { onProductClick(item, selected) }) {
                        productContent(item, origin, canViewCost, showCost)
                    }
                }
                // Pager: previous / current of total / next
                scope.item {
                    // The pager reads page and pageCount from the response; for example, with page
                    // 1 of 3, previous is disabled and next sets page to 2.
                    val pageNo = sId(data, "page").toInt(); val pageCount = sId(data, "pageCount").toInt()
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Both buttons are also disabled while busy is true, so the page cannot
                        // change during a load.
                        TextButton(onClick = { page.intValue = pageNo - 1 }, enabled = !busy.value && pageNo > 1) { previousLabel() }
                        Text("$pageNo / $pageCount")
                        TextButton(onClick = { page.intValue = pageNo + 1 }, enabled = !busy.value && pageNo < pageCount) { nextLabel() }
                    }
                }
            }
    }
}
