/*
 * Builds the rows of a service request screen inside a lazy list from Compose state holders passed
 * in from outside. An instance is invoked with a LazyListScope and emits items in a fixed order: a
 * progress bar, error and success messages, then the filtered request list while no request is
 * selected. After that come the header and accept/reject actions for whatever detailState holds.
 * Tapping a card only writes its id into idState. The same state holders are handed on to
 * RequestDetailActions.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceRequestManagement
import com.telmetix.app.data.ServiceRequestRow

import kotlinx.coroutines.CoroutineScope

/**
 * Function1<LazyListScope, Unit> has the same type as LazyListScope.() -> Unit, so an instance can
 * be passed directly as LazyColumn content.
 */
private class ServiceRequestsListContent(
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val successState: MutableState<String?>,
    private val idState: MutableState<Long?>,
    private val rowsState: MutableState<List<ServiceRequestRow>>,
    private val filter: RecordListFilterState,
    private val detailState: MutableState<ServiceRequestManagement?>,
    private val permissions: Set<String>,
    private val ticketState: MutableState<Long?>,
    private val noteState: MutableState<String>,
    private val customerMenuState: MutableState<Boolean>,
    private val savingState: MutableState<Boolean>,
    private val createCustomerState: MutableState<Boolean>,
    private val selectedCustomerState: MutableState<Long?>,
    private val scope: CoroutineScope,
    private val identity: MobileSessionScope,
    private val origin: String,
) : Function1<LazyListScope, Unit> {
    override fun invoke(LazyColumn: LazyListScope) {
                        if (loadingState.value) LazyColumn.item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
                        errorState.value?.let { LazyColumn.item { MobileMessageCard(it, MaterialTheme.colorScheme.errorContainer, MaterialTheme.colorScheme.onErrorContainer) } }
                        successState.value?.let { LazyColumn.item { MobileMessageCard(it, MaterialTheme.colorScheme.primaryContainer, MaterialTheme.colorScheme.onPrimaryContainer) } }
                        // The list depends only on idState and the detail section only on
                        // detailState, so both render if detailState is set while idState is null.
                        if (idState.value == null) {
                            // A selection of 0 keeps every status. Any other value must equal
                            // row.status; for example, selection 2 keeps only status-2 rows. A
                            // null serial number is matched as an empty string.
                            val rows = rowsState.value.filter { row ->
                                (filter.selection == 0 || filter.selection == row.status) &&
                                    recordMatches(filter.query, row.name, row.phone, row.serialNumber.orEmpty(), row.description)
                            }
                            // The generic empty state shows only when there are no rows at all and
                            // nothing is loading or failing, so it never appears under a spinner
                            // or an error card.
                            if (rowsState.value.isEmpty() && !loadingState.value && errorState.value == null) LazyColumn.item { EmptyState() }
                            LazyColumn.item { RecordListFilter(filter, ServiceRequestStatusFilterLabels) }
                            // This covers loaded rows that the query or status filter hides
                            // entirely, which is distinct from the empty case above.
                            if (rowsState.value.isNotEmpty() && rows.isEmpty()) LazyColumn.item { EmptyState("Arama veya durum filtresine uygun servis talebi yok.") }
                            // Keying by id keeps item identity across filtering. Compose rejects
                            // duplicate keys, so row ids must be unique.
                            LazyColumn.items(rows, key = { it.id }) { row ->
                                Card(Modifier.fillMaxWidth().clickable { idState.value = row.id }) {
                                    ServiceRequestCardContent(row)
                                }
                            }
                        }
                        detailState.value?.let { detail ->
                            val request = detail.request
                            LazyColumn.item { ServiceRequestDetailHeader(request, permissions, ticketState) }
                            // The action block appears only when at least one of reject or accept
                            // is allowed.
                            if (detail.canReject || detail.canAccept) {
                                LazyColumn.item {
                                    RequestDetailActions(
                                        detail = detail, request = request, noteState = noteState, customerMenuState = customerMenuState,
                                        savingState = savingState, createCustomerState = createCustomerState, selectedCustomerState = selectedCustomerState,
                                        loadingState = loadingState, scope = scope, identity = identity, origin = origin,
                                        errorState = errorState, successState = successState, detailState = detailState,
                                        idState = idState, rowsState = rowsState,
                                    )
                                }
                            }
                        }
    }
}
