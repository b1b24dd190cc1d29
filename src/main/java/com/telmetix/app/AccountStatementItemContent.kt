/*
 * Draws the party chooser for an account statement: a customer search when customer is true,
 * otherwise a supplier option picker. Both show the current selected id. On a pick, each runs a
 * select action that, for a new id only, clears statement and then stores that id in selected.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject
import com.telmetix.app.data.OptionItem

@Composable
internal fun LazyItemScope.AccountStatementItemContent(
    customer: Boolean,
    selected: MutableState<Long>,
    customers: MutableState<List<JsonObject>>,
    statement: MutableState<JsonObject?>,
    parties: MutableState<List<OptionItem>>
) {
    if (customer) {
        // Each select action is remembered with selected as its key, so the same instance is kept
        // across recompositions while that state object stays the same.
        InlineDocumentSearch(
            customers.value,
            selected.value,
            "Müşteri kodu veya adı ara",
            null,
            remember(selected) { AccountStatementCustomerSelectAction(selected, statement) }
        )
    } else {
        OptionPicker(
            "Tedarikçi",
            parties.value,
            selected.value,
            remember(selected) { AccountStatementPartySelectAction(selected, statement) }
        )
    }
}
