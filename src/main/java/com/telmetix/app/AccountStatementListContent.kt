/*
 * Builds the account statement screen's lazy list by adding items to a LazyListScope. The
 * selection item is always added, the date-range card only when filtered is true, and an error
 * banner whenever error holds a message. When a statement is loaded, a summary, a title and one
 * card per movement follow, filtered by the from/to values read when invoke runs.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.OptionItem

/**
 * Each MutableState is shared with the composables it is passed to, so changes they make to
 * selection, dates, printing or sharing show up on the next invoke.
 */
internal class AccountStatementListContent(
    private val filtered: Boolean,
    private val customer: Boolean,
    private val selected: MutableState<Long>,
    private val customers: MutableState<List<JsonObject>>,
    private val statement: MutableState<JsonObject?>,
    private val parties: MutableState<List<OptionItem>>,
    private val from: MutableState<String>,
    private val to: MutableState<String>,
    private val printing: MutableState<BusinessPrintRoute?>,
    private val sharing: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.item {
            AccountStatementItemContent(customer, selected, customers, statement, parties)
        }
        if (filtered) lazyListScope.item {
            AccountStatementCardItem(from, to, customer, selected, printing, sharing)
        }
        error.value?.let { message ->
            lazyListScope.item { ErrorBanner(message) }
        }
        statement.value?.let { data ->
            val customerStatement = customer
            val summaryData = data
            val includeInitialBalance = filtered
            val startDate = from
            val finishDate = to
            lazyListScope.item { statementSummary(summaryData, customerStatement) }
            lazyListScope.item { movementsTitle() }
            val allMovements = data.array("movements")
            // With the date filter on, only movements dated within [from, to] are kept
            val filteredMovements = allMovements.filter { movement ->
                val date = movement.text("documentDate")
                // && binds tighter than ||, so with filtered false every movement passes;
                // otherwise the date string must lie within both bounds, compared as text rather
                // than as parsed dates.
                !includeInitialBalance || date >= startDate.value && date <= finishDate.value
            }
            // An empty result shows a note, and the items call below then adds nothing.
            if (filteredMovements.isEmpty()) lazyListScope.item { noMovementsNote() }
            lazyListScope.items(
                items = filteredMovements,
                key = movementKey,
                contentType = { null },
            ) { movement ->
                Card(colors = CardDefaults.cardColors(containerColor = Surface)) {
                    MovementCardContent(customerStatement, movement)
                }
            }
        }
    }
}
