/*
 * Lazy list item for a finished result that shows the result's text and a button that sets
 * openingDocument to true. The button's label comes from SourceInvoiceDocumentButtonLabel for the
 * route.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

internal class SourceInvoiceResultItem(
    private val result: JsonObject,
    private val openingDocument: MutableState<Boolean>,
    private val route: SourceInvoiceRoute
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        val warning = sText(result, "warning")
        // The message field is shown only when warning is empty, so any non-empty warning takes
        // its place.
        Text(warning.ifEmpty { sText(result, "message") })
        // remember keeps one action for the life of the item, bound to the openingDocument state
        // given on first composition.
        Button(
            onClick = remember { SourceInvoiceOpenDocumentAction(openingDocument) },
            content = { SourceInvoiceDocumentButtonLabel(route)(this) }
        )
    }
}
