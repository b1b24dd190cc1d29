/*
 * Builds the items of a lazy list from state holders supplied at construction, and is called as a
 * function on a LazyListScope. Each state's value is read while the list is being built, so the
 * items match the values at the time of the call. The offline, error and status notices come
 * first. After them comes exactly one section, chosen by the route and id: the editor, the search
 * field with the asset list, or the asset details with their history. The same state holders and
 * coroutine scope are passed on to the child items.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceAssetDetails
import com.telmetix.app.data.ServiceAssetEditor
import com.telmetix.app.data.ServiceAssetHistory
import com.telmetix.app.data.ServiceAssetRecord
import com.telmetix.app.data.ServiceAssetsList

import kotlinx.coroutines.CoroutineScope

// Content of the service assets LazyColumn: editor, asset list or asset details depending on the route.
internal class ServiceAssetsScreenLazyContent(
    private val enabled: Boolean,
    private val id: Long?,
    private val errorState: MutableState<String?>,
    private val refreshState: MutableIntState,
    private val statusState: MutableState<String?>,
    private val routeState: MutableState<ServiceAssetRoute>,
    private val editorState: MutableState<ServiceAssetEditor?>,
    private val valuesState: MutableState<Map<String, String>>,
    private val operationState: MutableState<String?>,
    private val coroutine: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val writingState: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val searchState: MutableState<String>,
    private val listingState: MutableState<ServiceAssetsList?>,
    private val detailsState: MutableState<ServiceAssetDetails?>,
    private val moveValuesState: MutableState<Map<String, String>>,
) : (LazyListScope) -> Unit {
    /**
     * Items appear in the order they are added, so the offline, error and status rows always sit
     * above whichever section follows.
     */
    override fun invoke(scope: LazyListScope) {
        with(scope) {
            // The offline notice appears only while disabled, and the same enabled flag is passed
            // to every interactive child so their controls turn off together.
            if (!enabled) {
                item { ServiceAssetsOfflineNotice() }
            }
            // An error row is added only when a message is present; it gets refreshState along
            // with the message.
            errorState.value?.let { message ->
                item {
                    ServiceAssetsErrorItem(
                        message = message,
                        enabled = enabled,
                        refreshState = refreshState,
                    )
                }
            }
            // The status row appears only when a status message is set.
            statusState.value?.let { message ->
                item {
                    ServiceAssetsStatusItem(message)
                }
            }
            // The route is read once, so all three branch checks below see the same value.
            val route = routeState.value
            // Editing wins over id: even with an id set, the editor replaces the details. If the
            // route is editing but editorState is null, no section is shown after the notices.
            if (route.editing) {
                editorState.value?.let { editor ->
                    item {
                        ServiceAssetsEditorItem(
                            editor = editor,
                            enabled = enabled,
                            valuesState = valuesState,
                            id = id,
                            errorState = errorState,
                            operationState = operationState,
                            routeState = routeState,
                            coroutine = coroutine,
                            loadingState = loadingState,
                            writingState = writingState,
                            identity = identity,
                            origin = origin,
                            statusState = statusState,
                            refreshState = refreshState,
                        )
                    }
                }
            } else if (id == null) {
                // The search row appears only in list mode, meaning not editing and no id.
                item {
                    ServiceAssetsSearchItem(
                        searchState = searchState,
                        routeState = routeState,
                        enabled = enabled,
                        refreshState = refreshState,
                    )
                }
                // A null listing counts as an empty asset list.
                val assets = listingState.value?.assets.orEmpty()
                // The empty state needs all three conditions. For example, when offline or when an
                // error is showing, an empty list shows only the notices and the search row.
                if (assets.isEmpty() && enabled && errorState.value == null) {
                    item { ServiceAssetsEmptyState() }
                }
                // Rows are keyed by assetId, and lazy lists reject duplicate keys. Each row's
                // click handler is remembered per routeState, asset and statusState, and it opens
                // that asset.
                items(
                    items = assets,
                    key = ServiceAssetRecord::assetId,
                ) { asset ->
                    ListItem(
                        headlineContent = { ServiceAssetRecordHeadline(asset) },
                        modifier = Modifier.clickable(
                            enabled = enabled,
                            onClick = remember(routeState, asset, statusState) {
                                { openServiceAsset(asset, routeState, statusState) }
                            },
                        ),
                        supportingContent = { ServiceAssetRecordSupporting(asset) },
                    )
                }
            } else {
                // In details mode, nothing follows the notices until detailsState holds a value.
                detailsState.value?.let { details ->
                    item {
                        ServiceAssetsDetailsHeader(details = details)
                    }
                    // The actions item is left out entirely when the details have no actions.
                    if (details.actions.isNotEmpty()) {
                        item {
                            ServiceAssetsDetailsActions(
                                details = details,
                                enabled = enabled,
                                moveValuesState = moveValuesState,
                                id = id,
                                errorState = errorState,
                                operationState = operationState,
                                coroutine = coroutine,
                                loadingState = loadingState,
                                writingState = writingState,
                                identity = identity,
                                origin = origin,
                                statusState = statusState,
                                refreshState = refreshState,
                            )
                        }
                    }
                    // The footer goes between the header or actions and the history rows.
                    item {
                        ServiceAssetsDetailsFooter(details = details)
                    }
                    // The history rows follow in list order, keyed by ServiceAssetHistory::key,
                    // which must be unique within the history.
                    items(
                        items = details.history,
                        key = ServiceAssetHistory::key,
                    ) { entry ->
                        ListItem(
                            headlineContent = { ServiceAssetHistoryHeadline(entry) },
                            supportingContent = { ServiceAssetHistorySupporting(entry) },
                        )
                    }
                }
            }
        }
    }
}
