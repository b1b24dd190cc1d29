/*
 * Renders a "Durum" row whose text documentStatusName builds from the document kind, the integer
 * "status" field and the "isCancelled" flag, with false passed as the last argument to bool.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class DocumentDetailStatusRow(
    private val kind: DocumentKind,
    private val document: JsonObject
) {
    @Composable
    fun LazyItemScope.Content() {
        DetailRow("Durum", documentStatusName(kind, int(document, "status"), bool(document, "isCancelled", false)))
    }
}
