/*
 * Fills a LazyColumn for branch locations from the state and lists the caller already holds. It
 * adds a filter and export header first. Only when no error is set does it add a map history
 * panel, followed by either grouped historical samples or the currently active people. The class
 * is itself a LazyListScope lambda, so it can be passed directly as LazyColumn content. Each
 * MutableState is shared with the child composables that receive it, while the plain lists stay
 * fixed for this instance. The historical flag decides which of the two row sets is emitted, never
 * both.
 */
package com.telmetix.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.ListItem
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.BranchLocationCsv
import com.telmetix.app.data.BranchLocationHistory
import com.telmetix.app.data.BranchLocationHistoryRow
import com.telmetix.app.data.BranchLocationPerson
import com.telmetix.app.data.BranchLocationRoster
import com.telmetix.app.data.FieldActivityCoordinate
import com.telmetix.app.data.FieldActivityPin
import com.telmetix.app.data.FieldActivityTrack
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the branch-locations LazyColumn body: the filter header, the map panel
 * and either the historical samples or the currently active personnel.
 */
internal class BranchLocationsLazyListContent(
    private val samples: List<List<BranchLocationHistoryRow>>,
    private val active: List<BranchLocationPerson>,
    private val personnel: List<BranchLocationPerson>,
    private val personState: MutableState<String>,
    private val dayState: MutableState<String>,
    private val historicalState: MutableState<Boolean>,
    private val pendingState: MutableState<Boolean>,
    private val refreshState: MutableIntState,
    private val coroutine: CoroutineScope,
    private val exportingState: MutableState<Boolean>,
    private val exportErrorState: MutableState<String?>,
    private val save: ManagedActivityResultLauncher<String, Uri?>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val csvState: MutableState<BranchLocationCsv?>,
    private val errorState: MutableState<String?>,
    private val pins: List<FieldActivityPin>,
    private val tracks: List<FieldActivityTrack>,
    private val historyState: MutableState<BranchLocationHistory?>,
    private val rosterState: MutableState<BranchLocationRoster?>,
    private val focusState: MutableState<FieldActivityCoordinate?>,
    private val listState: LazyListState,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The header is added unconditionally, so the filter and export controls stay in the list
        // even when errorState holds an error.
        lazyColumn.item {
            PersonnelSection(
                personnel = personnel,
                personState = personState,
                dayState = dayState,
                historicalState = historicalState,
                pendingState = pendingState,
                refreshState = refreshState,
                coroutine = coroutine,
                exportingState = exportingState,
                exportErrorState = exportErrorState,
                save = save,
                identity = identity,
                origin = origin,
                csvState = csvState,
                errorState = errorState,
            )
        }
        // A non-null errorState suppresses the map panel and every data row, leaving only the
        // header item.
        if (errorState.value == null) {
            lazyColumn.item { HistoryPanel(pins = pins, tracks = tracks, personnel = personnel, historicalState = historicalState, historyState = historyState, rosterState = rosterState, focusState = focusState) }
        }
        // Historical mode adds one row per sample group. No key is given, so items are identified
        // by their position.
        if (errorState.value == null && historicalState.value) {
            lazyColumn.items(
                count = samples.size,
                contentType = { null },
            ) { index ->
                val sample = samples[index]
                // Each group must be non-empty, because first() and last() throw on an empty list;
                // the two end rows are passed alongside the whole group.
                val first = sample.first()
                val last = sample.last()
                ListItem(
                    headlineContent = { RowHeadline(first) },
                    supportingContent = { RowSupporting(sample, first, last) },
                )
            }
        }
        // Live mode adds one row per active person, keyed by personKey so that item state follows
        // the person when the order changes. Keys must be unique, because LazyColumn rejects
        // duplicate keys.
        if (errorState.value == null && !historicalState.value) {
            lazyColumn.items(
                count = active.size,
                key = { personKey(active[it]) },
                contentType = { null },
            ) { index ->
                val person = active[index]
                // current is null when the person has no location or the location has no last
                // point, and that null is passed on unchanged to the supporting and trailing
                // slots.
                val current = person.location?.lastPoint
                ListItem(
                    headlineContent = { PersonHeadline(person) },
                    supportingContent = { PersonSupporting(current, rosterState) },
                    trailingContent = {
                        PersonTrailing(
                            current = current,
                            coroutine = coroutine,
                            focusState = focusState,
                            listState = listState,
                        )
                    },
                )
            }
        }
    }
}
