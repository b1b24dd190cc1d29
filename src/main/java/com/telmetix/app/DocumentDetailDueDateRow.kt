/*
 * Renders a lazy-list DetailRow labelled "Kontrat temel vadesi" showing what text returns for the
 * document's "dueDate" field.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class DocumentDetailDueDateRow(
    private val document: JsonObject
) {
    @Composable
    fun LazyItemScope.Content() {
        DetailRow("Kontrat temel vadesi", text(document, "dueDate"))
    }
}
