/*
 * Loads one page of inventory search results from the API and returns it, together with search and
 * paging callbacks, as an InventoryPage that InventorySearchActions turns into buttons and a
 * status line. The query and page survive recreation. The loaded data and any error reset when the
 * session scope or base URL changes.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import java.util.concurrent.CancellationException

data class InventorySearch(val query: String, val page: Int, val size: Int)

@Composable
internal fun inventoryPage(endpoint: String, initial: InventorySearch, key: Int = 0): InventoryPage {
    /**
     * Scope and base are captured at composition so that a finished load can be checked against
     * the values that are current when it returns.
     */
    val scope = ApiProvider.currentScope; val base = ApiProvider.baseURL; val rev = businessRevision()
    /**
     * Query and page restart from initial whenever initial changes; retry only forces a reload,
     * for example when the same text is searched again.
     */
    var query by rememberSaveable(initial) { mutableStateOf(initial.query) }; var page by rememberSaveable(initial) { mutableIntStateOf(initial.page) }; var retry by remember { mutableIntStateOf(0) }
    var data by remember(scope, base) { mutableStateOf<JsonObject?>(null) }; var loading by remember { mutableStateOf(true) }; var loadError by remember(scope, base) { mutableStateOf<String?>(null) }
    // Results are dropped if the session or server changed while loading.
    LaunchedEffect(endpoint, scope, base, query, page, key, rev, retry) { loading = true; data = null; loadError = null; try { val loaded = ApiProvider.api.searchInventory(endpoint, query, page, initial.size); if (scope == ApiProvider.currentScope && base == ApiProvider.baseURL) data = loaded } catch (error: CancellationException) { throw error } catch (error: Exception) { if (scope == ApiProvider.currentScope && base == ApiProvider.baseURL) loadError = userMessage(error, "Liste yüklenemedi.") } finally { loading = false } }
    /**
     * Missing fields fall back to page 1 of 1 with 0 records. Search trims the input, returns to
     * page 1 and bumps retry, so an unchanged query still reloads.
     */
    return InventoryPage(data?.sRows("items").orEmpty(), data?.sId("page")?.toInt() ?: 1, data?.sId("pageCount")?.toInt() ?: 1, data?.sId("totalCount") ?: 0L, loading, loadError, { input -> query = input.trim(); page = 1; retry++ }, { next -> page = next })
}

/**
 * Previous and Next are disabled while loading and at the first or last page. The status line
 * appears only after a load without error.
 */
@Composable
internal fun InventorySearchActions(page: InventoryPage, query: String) { Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { TextButton(onClick = { page.search(query) }, enabled = !page.loading) { Text("Ara") }; TextButton(onClick = { page.goTo(page.current - 1) }, enabled = !page.loading && page.current > 1) { Text("Önceki") }; TextButton(onClick = { page.goTo(page.current + 1) }, enabled = !page.loading && page.current < page.pages) { Text("Sonraki") } }; if (!page.loading && page.error == null) Text("Sayfa ${page.current} / ${page.pages} · ${page.total} kayıt") }
