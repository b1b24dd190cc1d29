/*
 * Fills the no-match row of a selection dialog. It always shows an empty-state message, and it
 * adds a full-width create button below that message. The button appears only when a create
 * callback exists and the query is not empty.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.telmetix.design.KobiButton

internal class SelectionDialogCreateItem(
    private val create: Function1<String, Unit>?,
    private val normalizedQuery: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        EmptyState("Eşleşen kayıt bulunamadı")
        // Offer to create a new record from the typed query when creation is supported.
        if (create != null && normalizedQuery.length > 0) {
            // Clicking passes the query to create through SelectionDialogCreateAction, and the
            // button's label repeats that query.
            KobiButton(
                onClick = SelectionDialogCreateAction(create, normalizedQuery),
                modifier = Modifier.fillMaxWidth(),
                content = { SelectionDialogCreateLabel(normalizedQuery)(this) }
            )
        }
    }
}
