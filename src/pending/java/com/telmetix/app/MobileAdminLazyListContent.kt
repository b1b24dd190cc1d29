/*
 * Fills a lazy list for an admin screen by choosing one of three layouts from the shared Compose
 * states: the edit form while the route is editing, the filtered listing when no id is given, and
 * otherwise the open record's detail. Loading, error and message items come first in each layout.
 * An instance is used as the content lambda of a lazy column, and it reads every state's value
 * while it runs. Most states and settings are only passed on to the item composables, which decide
 * what to do with them.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.AdminDetail
import com.telmetix.app.data.AdminForm
import com.telmetix.app.data.AdminList
import com.telmetix.app.data.AdminPick
import com.telmetix.app.data.MobileSessionScope
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

internal class MobileAdminLazyListContent(
    private val enabled: Boolean,
    private val id: Long?,
    private val area: AdminArea,
    private val errorState: MutableState<String?>,
    private val formState: MutableState<AdminForm?>,
    private val refreshState: MutableIntState,
    private val messageState: MutableState<String?>,
    private val routeState: MutableState<AdminRoute>,
    private val valuesState: MutableState<Map<String, String>>,
    private val pickerState: MutableState<AdminPick?>,
    private val picksState: MutableState<Map<String, List<String>>>,
    private val base: String,
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val savingState: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val branchTradeAccessState: MutableState<JsonObject?>,
    private val branchTradeState: MutableState<BranchTradeRoute>,
    private val searchState: MutableState<String>,
    private val listingState: MutableState<AdminList?>,
    private val detailState: MutableState<AdminDetail?>,
    private val inviteState: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // `enabled` false puts a loading item at the top; the same flag is also passed to every
        // item below.
        if (!enabled) lazyColumn.item { AdminLoading() }
        errorState.value?.let { text ->
            lazyColumn.item { MobileAdminErrorItem(text, enabled, formState, refreshState) }
        }
        messageState.value?.let { text ->
            lazyColumn.item { MobileAdminMessageItem(text) }
        }
        // The editing flag wins over `id`, so a form is shown even when an id is set. If no form
        // is loaded, nothing appears below the top items.
        if (routeState.value.editing) {
            formState.value?.let { data ->
                // The role field is left out for user types that have a fixed role.
                val hidden = (data.fixedRoleTypes ?: emptyList())
                    .contains(valuesState.value["userType"])
                // For example, with fixedRoleTypes ["a"] and userType "a", the "roleId" field is
                // dropped. With a null list or no userType, every field stays.
                val fields = data.fields.filterNot { hidden && it.key == "roleId" }
                lazyColumn.items(
                    items = fields,
                    key = { it.key },
                ) { field ->
                    MobileAdminFieldItem(field, data, enabled, valuesState)
                }
                // Field keys, pick keys and row ids all serve as lazy list keys, and Compose
                // requires keys to be unique within one list.
                lazyColumn.items(
                    items = data.picks,
                    key = { it.key },
                ) { pick ->
                    MobileAdminPickItem(pick, enabled, pickerState, picksState)
                }
                // The footer gets the same filtered field list and hidden flag that the rows above
                // it use.
                lazyColumn.item {
                    MobileAdminFieldsFooter(
                        enabled = enabled,
                        fields = fields,
                        data = data,
                        area = area,
                        hidden = hidden,
                        id = id,
                        base = base,
                        valuesState = valuesState,
                        errorState = errorState,
                        picksState = picksState,
                        routeState = routeState,
                        scope = scope,
                        loadingState = loadingState,
                        savingState = savingState,
                        identity = identity,
                        origin = origin,
                        messageState = messageState,
                        refreshState = refreshState,
                    )
                }
            }
        } else if (id == null) {
            // The branch trade and review items show only in the Branches area, each gated by its
            // own flag. A null access object shows neither item.
            if (area == AdminArea.Branches) {
                branchTradeAccessState.value
                    ?.takeIf { branchFlag(it, "canView") }
                    ?.let {
                        lazyColumn.item {
                            MobileAdminBranchTradeItem(branchTradeState)
                        }
                    }
                branchTradeAccessState.value
                    ?.takeIf { branchFlag(it, "canReview") }
                    ?.let {
                        lazyColumn.item {
                            MobileAdminBranchReviewItem(branchTradeState)
                        }
                    }
            }
            lazyColumn.item {
                MobileAdminSearchItem(searchState)
            }
            // Query and row text are both lowercased with the Turkish locale, so "İ" becomes "i"
            // and "I" becomes "ı" on both sides. A blank query matches every row, because any
            // string contains "".
            val query = searchState.value
                .trim()
                .lowercase(Locale.forLanguageTag("tr-TR"))
            // Name and summary are joined by a space, so a query can span the end of one and the
            // start of the other. A null listing gives no rows.
            val rows = listingState.value
                ?.rows
                ?.filter {
                    "${it.name} ${it.summary}"
                        .lowercase(Locale.forLanguageTag("tr-TR"))
                        .contains(query)
                }
                .orEmpty()
            // The empty hint appears only when nothing is loading and no error is shown. It also
            // appears when the search filters out every row.
            if (rows.isEmpty() && enabled && errorState.value == null) {
                lazyColumn.item {
                    MobileAdminEmptyItem()
                }
            }
            lazyColumn.items(
                items = rows,
                key = { it.id },
            ) { row ->
                MobileAdminRowItem(row, enabled, routeState, area, messageState)
            }
        } else {
            // `key = null` leaves the info items keyed by position. A null detail adds nothing,
            // and the invite button shows only when `canInvite` is set.
            detailState.value?.let { metadata ->
                lazyColumn.items(
                    items = metadata.info,
                    key = null,
                ) { item ->
                    MobileAdminDetailInfoItem(item)
                }
                if (metadata.canInvite) {
                    lazyColumn.item { MobileAdminInviteButton(inviteState, enabled) }
                }
            }
        }
    }
}
