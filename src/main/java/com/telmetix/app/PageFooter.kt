/*
 * Renders the list footer: the transfer count and, only when there is more than one page, previous
 * and next buttons that write the target page number into the shared pageState.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import com.google.gson.JsonObject
import com.telmetix.app.data.JsonListEnvelope
import com.telmetix.design.KobiTextButton

internal class PageFooter(
    private val result: JsonListEnvelope,
    private val rows: List<JsonObject>,
    private val pageState: MutableState<Int>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope) {
        // Missing page or pageCount both default to 1, so a response without paging data hides the
        // navigation row.
        val page = result.page ?: 1
        val pageCount = result.pageCount ?: 1
        // Falls back to the loaded row count when totalCount is absent.
        Text("${result.totalCount ?: rows.size} transfer", color = Muted)
        if (pageCount > 1) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                KobiTextButton(onClick = { pageState.value = page - 1 }, enabled = page > 1) { Text("Önceki") }
                Text("$page / $pageCount")
                KobiTextButton(onClick = { pageState.value = page + 1 }, enabled = page < pageCount) { Text("Sonraki") }
            }
        }
    }
}
