/*
 * Turns the service ticket screen's state into lazy list items in a fixed top-to-bottom order:
 * fixed leading items, optional status items, a loading or empty placeholder, then one item per
 * ticket. invoke runs with a LazyListScope and decides from the current state values which items
 * to add. The constructor only captures the states and precomputed values that each item needs.
 * Most MutableStates are passed on unchanged, so items receive writable state.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.ZoneId

// Builds the items of the service ticket list; each item body is a prebuilt composable lambda.
internal class ServiceTicketsScreen11Lambda1(
    private val permissions: Set<String>,
    private val canViewDeleted: Boolean,
    private val deletedState: MutableState<Boolean>,
    private val refreshState: MutableState<Int>,
    private val selectedState: MutableState<Long?>,
    private val showingFeedbackState: MutableState<Boolean>,
    private val queryState: MutableState<String>,
    private val validDates: Boolean,
    private val assetQueryState: MutableState<String>,
    private val createdDateState: MutableState<String>,
    private val serviceDateState: MutableState<String>,
    private val appliedQueryState: MutableState<String>,
    private val parsedCreatedDate: LocalDate?,
    private val parsedServiceDate: LocalDate?,
    private val appliedAssetQueryState: MutableState<String>,
    private val appliedCreatedDateState: MutableState<LocalDate?>,
    private val appliedServiceDateState: MutableState<LocalDate?>,
    private val loadingState: MutableState<Boolean>,
    private val dayReadOnly: Boolean,
    private val creatingState: MutableState<Boolean>,
    private val cachedAtState: MutableState<Long?>,
    private val errorState: MutableState<String?>,
    private val rowsState: MutableState<List<JsonObject>>,
    private val assetDetailsState: MutableState<List<String>?>,
    private val serviceZone: ZoneId,
) : Function1<LazyListScope, Unit> {
    /**
     * Each call rebuilds the item set from the values the states hold at that moment, so
     * deletedState, cachedAtState, errorState and loadingState decide which items are added.
     */
    override fun invoke(listScope: LazyListScope) {
        // Item1 is added only while deletedState is false; it and the ticket rows are the only
        // items handed selectedState.
        if (!deletedState.value) {
            listScope.item(
                key = null,
                contentType = null,
                content = { ServiceTicketsScreen11Item1(permissions, refreshState, selectedState)(this) },
            )
        }
        listScope.item(
            key = null,
            contentType = null,
            content = { ServiceTicketsScreen11Item2(permissions)(this) },
        )
        // Set.contains is case-sensitive, so Item3 appears only for this exact permission string.
        if (permissions.contains("Service.Tickets.ViewAll")) {
            listScope.item(
                key = null,
                contentType = null,
                content = { ServiceTicketsScreen11Item3(showingFeedbackState)(this) },
            )
        }
        // Item4 is always added and gets both the edited filter states and their applied
        // counterparts, plus the parsed dates, validDates, refreshState and loadingState.
        listScope.item(
            key = null,
            contentType = null,
            content = { ServiceTicketsScreen11Item4(
                    queryState,
                    validDates,
                    assetQueryState,
                    createdDateState,
                    serviceDateState,
                    appliedQueryState,
                    parsedCreatedDate,
                    parsedServiceDate,
                    appliedAssetQueryState,
                    appliedCreatedDateState,
                    appliedServiceDateState,
                    refreshState,
                    loadingState,
                )(this) },
        )
        // Item5 receives deletedState, the same state that hides Item1, and is added only when
        // canViewDeleted is true.
        if (canViewDeleted) {
            listScope.item(
                key = null,
                contentType = null,
                content = { ServiceTicketsScreen11Item5(deletedState, loadingState)(this) },
            )
        }
        listScope.item(
            key = null,
            contentType = null,
            content = { ServiceTicketsScreen11Item6(permissions, dayReadOnly, refreshState, loadingState, creatingState, cachedAtState)(this) },
        )
        // Only a non-null timestamp produces an item, and that value is captured here as a plain
        // Long.
        cachedAtState.value?.let { cached ->
            listScope.item(
                key = null,
                contentType = null,
                content = { ServiceTicketsScreen11Item7Inner(cached)(this) },
            )
        }
        // A null error adds nothing here and also allows the empty placeholder below.
        errorState.value?.let { error ->
            listScope.item(
                key = null,
                contentType = null,
                content = { ServiceTicketsScreen11Item8Inner(error)(this) },
            )
        }
        // The loading row takes priority over the empty placeholder, and the ticket rows below are
        // still emitted while loading.
        if (loadingState.value) {
            listScope.item {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "\u0130\u015F emirleri y\u00FCkleniyor",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        } else if (rowsState.value.isEmpty() && errorState.value == null) {
            // The placeholder needs no loading, no rows and a null error, so a failed load shows
            // only the error item.
            listScope.item {
                Icon(
                    imageVector = Icons.Default.Inbox,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    text = "Hen\u00FCz i\u015F emri yok",
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // rowsState is read once, so the count and the key and content lambdas all index the same
        // list.
        val ticketRows = rowsState.value
        // Compose lazy lists require unique keys, so ServiceTicketsScreen11Key must give distinct
        // values for distinct rows.
        val rowKey: (JsonObject) -> Any = ServiceTicketsScreen11Key
        // Each index builds a ServiceTicketsItem over the whole row list plus its index, and every
        // row shares selectedState, assetDetailsState and serviceZone.
        listScope.items(
            count = ticketRows.size,
            key = { index -> rowKey(ticketRows[index]) },
            contentType = { null },
            itemContent = { index -> ServiceTicketsItem(
                    ticketRows,
                    selectedState,
                    assetDetailsState,
                    serviceZone,
                )(this, index) },
        )
    }
}
