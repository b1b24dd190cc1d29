/*
 * Turns shared Compose state into the rows of a lazy list. The rows are an optional message, an
 * error row that gets the refresh counter, and a loading row. After those come either a filtered
 * personnel list or, when the data holds an "account" object, that account's summary, its ledger
 * and its cash movements. Each filter matches the trimmed query text without regard to case.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText

/**
 * Used as a function on LazyListScope, so each call reads the current state values and rebuilds
 * the rows.
 */
private class SalesPersonnelAccountsLazyContent(
    private val messageState: MutableState<String?>,
    private val errorState: MutableState<String?>,
    private val refreshState: MutableIntState,
    private val dataState: MutableState<JsonObject?>,
    private val queryState: MutableState<String>,
    private val id: Long?,
    private val selectedState: MutableState<Long?>,
    private val actionState: MutableState<String>,
    private val movementState: MutableState<String>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.run {
            messageState.value?.let { value -> item { MessageItem(value) } }
            errorState.value?.let { value ->
                item { ErrorItem(value, refreshState) }
            }
            // The loading row shows only while there is neither data nor an error, so a failed
            // load shows just the error row.
            if (dataState.value == null && errorState.value == null) {
                item {
                    LoadingItem()
                }
            }
            // With no data yet, the list stops after the status rows.
            val current = dataState.value ?: return@run
            val query = queryState
            val personnelId = id
            val selected = selectedState
            val action = actionState
            val movement = movementState
            val account = current.getAsJsonObject("account")
            item { AccountHeaderItem(query, personnelId) }
            // Without an account the personnel list is shown, otherwise that account's ledger and cash movements.
            if (account == null) {
                // Since the query is trimmed, " ann " matches "Joanna". An empty query keeps every
                // row because contains("") is true.
                val visible = current.sRows("items").filter { it.sText("personnelName").contains(query.value.trim(), ignoreCase = true) }
                if (visible.isEmpty()) item { EmptyAccountsItem() }
                items(
                    items = visible,
                    key = personnelKey
                ) { item ->
                    val row = item
                    ListItem(
                        modifier = Modifier.clickable { selectPersonnel(row, selected) },
                        headlineContent = { PersonnelHeadline(row) },
                        supportingContent = { PersonnelSupporting(row) }
                    )
                }
                // Stops here so the ledger and cash sections are not built for the personnel list.
                return@run
            }

            item {
                // AccountSummaryItem returns a function that is applied to this item scope.
                AccountSummaryItem(account, current, action)(this)
            }
            val visibleLedger = current.sRows("ledger").filter {
                // A ledger row is kept if its date or note contains the query.
                listOf("date", "note").any { key -> it.sText(key).contains(query.value.trim(), ignoreCase = true) }
            }
            items(
                items = visibleLedger
            ) { item ->
                ListItem(
                    headlineContent = { LedgerHeadline(item) },
                    supportingContent = { LedgerSupporting(item) },
                    trailingContent = { LedgerTrailing(item, movement, action) }
                )
            }
            // The cash header is added even when no cash rows pass the filter.
            item { SalesPersonnelCashSectionHeader() }

            val visibleCash = current.sRows("cash").filter {
                listOf("date", "description", "referenceNumber").any { key -> it.sText(key).contains(query.value.trim(), ignoreCase = true) }
            }
            // Cash rows are added by index with no keys, and each CashItem gets the whole filtered
            // list.
            items(visibleCash.size) { index ->
                CashItem(visibleCash, index)
            }
        }
    }
}
