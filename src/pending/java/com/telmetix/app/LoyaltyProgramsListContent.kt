/*
 * Builds the rows of the loyalty screen's lazy list from shared Compose state, picking one of
 * three layouts by id. A null id gives the program list. An id of 0, or goal editing, gives the
 * form. Any other id gives one program's details. A disabled notice, an error banner and a notice
 * banner can come first in every layout. The same state holders are passed on to the row
 * composables, so those rows share state with the rest of the screen; invoke itself only reads the
 * states and never assigns them.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.LoyaltyCustomer
import com.telmetix.app.data.LoyaltyDetails
import com.telmetix.app.data.LoyaltyForm
import com.telmetix.app.data.LoyaltyProgram
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

internal class LoyaltyProgramsListContent(
    private val enabled: Boolean,
    private val id: Long?,
    private val errorState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>,
    private val goalState: MutableState<Boolean>,
    private val formState: MutableState<LoyaltyForm?>,
    private val detailState: MutableState<LoyaltyDetails?>,
    private val refreshState: MutableIntState,
    private val noticeState: MutableState<String?>,
    private val programsState: MutableState<List<LoyaltyProgram>>,
    private val routeState: MutableState<LoyaltyRoute>,
    private val pickerState: MutableState<Boolean>,
    private val valuesState: MutableState<Map<String, String>>,
    private val attemptsState: MutableState<Int>,
    private val selectionState: MutableState<Set<Long>>,
    private val path: String,
    private val scope: CoroutineScope,
    private val savingState: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val confirmationState: MutableState<LoyaltyAction?>,
    private val exitingState: MutableState<Boolean>,
    private val removingState: MutableState<LoyaltyCustomer?>,
) : (LazyListScope) -> Unit {
    /**
     * Rows are added in a fixed top-to-bottom order. Each state value is read while the rows are
     * being built, so the list reflects the state as it stood when this call ran.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        // The disabled notice does not end the build; the banners and the rest of the layout are
        // still added below it.
        if (!enabled) {
            lazyColumn.item { DisabledLoyalty() }
        }

        // The error text is read once into a local, so the null check and the banner row both use
        // the same value.
        val errorText = errorState.value

        if (errorText != null) {
            lazyColumn.item {
                ErrorBanner(
                    message = errorText,
                    id = id,
                    loadingState = loadingState,
                    goalState = goalState,
                    formState = formState,
                    detailState = detailState,
                    refreshState = refreshState
                )
            }
        }

        val noticeText = noticeState.value

        if (noticeText != null) {
            lazyColumn.item {
                NoticeBanner(message = noticeText)
            }
        }

        // With no id the list shows programs and returns early, so no form or detail rows are
        // added.
        if (id == null) {
            // The empty placeholder needs all three conditions: the screen is enabled, there is no
            // error and there are no programs. For example, with an error showing and no programs,
            // only the error banner appears.
            if (enabled && errorState.value == null && programsState.value.isEmpty()) {
                lazyColumn.item { EmptyPrograms() }
            }

            val programs = programsState.value

            // Rows are keyed by program id, so ids must be unique within the list, because
            // LazyColumn rejects duplicate keys.
            lazyColumn.items(
                count = programs.size,
                key = { index -> programs[index].id },
                contentType = { null },
                itemContent = { index ->
                    ProgramItem(
                        program = programs[index],
                        enabled = enabled,
                        routeState = routeState,
                        noticeState = noticeState
                    )
                }
            )

            return
        }

        // Id 0 or goal editing shows the form instead of the details.
        if (id == 0L || goalState.value) {
            // A form row is added only when a form is loaded and no load is in progress. Otherwise
            // only the banners show.
            val formValue = formState.value

            if (formValue != null && !loadingState.value) {
                lazyColumn.item {
                    FormBody(
                        form = formValue,
                        pickerState = pickerState,
                        enabled = enabled,
                        valuesState = valuesState,
                        attemptsState = attemptsState,
                        goalState = goalState,
                        selectionState = selectionState,
                        path = path,
                        errorState = errorState,
                        formState = formState,
                        scope = scope,
                        savingState = savingState,
                        loadingState = loadingState,
                        identity = identity,
                        origin = origin,
                        noticeState = noticeState,
                        refreshState = refreshState,
                        routeState = routeState
                    )
                }
            }

            // Returning here keeps detail rows out of this layout even when no form row was added.
            return
        }

        val details = detailState.value

        // Until details arrive, only the banners appear.
        if (details == null) {
            return
        }

        val program = details.program

        // Detail rows follow in this order: header, actions, summary, members, an optional pager,
        // footer, goals and then goal progress.
        lazyColumn.item {
            DetailHeader(
                program = program,
                enabled = enabled,
                path = path,
                confirmationState = confirmationState
            )
        }

        lazyColumn.item {
            DetailActions(
                enabled = enabled,
                program = program,
                exitingState = exitingState,
                path = path,
                scope = scope,
                savingState = savingState,
                loadingState = loadingState,
                identity = identity,
                origin = origin,
                errorState = errorState,
                noticeState = noticeState,
                refreshState = refreshState
            )
        }

        lazyColumn.item {
            DetailSummary(
                details = details,
                selectionState = selectionState,
                pickerState = pickerState,
                enabled = enabled
            )
        }

        val members = details.members

        // Members are keyed by id like programs, so member ids must be unique within the page
        // being shown.
        lazyColumn.items(
            count = members.size,
            key = { index -> members[index].id },
            contentType = { null },
            itemContent = { index ->
                MemberItem(
                    member = members[index],
                    removingState = removingState,
                    enabled = enabled
                )
            }
        )

        // The pager appears only when there are more members than fit on one page. For example,
        // memberCount 45 with pageSize 20 shows it, while 20 with 20 does not.
        if (details.memberCount > details.pageSize) {
            lazyColumn.item {
                MemberPager(
                    enabled = enabled,
                    details = details,
                    id = id,
                    routeState = routeState
                )
            }
        }

        lazyColumn.item {
            DetailFooter(
                goalState = goalState,
                enabled = enabled,
                path = path,
                scope = scope,
                savingState = savingState,
                loadingState = loadingState,
                identity = identity,
                origin = origin,
                errorState = errorState,
                noticeState = noticeState,
                refreshState = refreshState
            )
        }

        val goals = details.goals

        // Goal rows pass no key, so LazyColumn tells them apart by position.
        lazyColumn.items(
            count = goals.size,
            key = null,
            contentType = { null },
            itemContent = { index -> GoalItem(goal = goals[index]) }
        )

        // The progress header is added only when there is at least one progress entry to list
        // below it.
        if (details.goalProgress.isNotEmpty()) {
            lazyColumn.item { GoalProgressHeader() }
        }

        val goalProgress = details.goalProgress

        lazyColumn.items(
            count = goalProgress.size,
            key = null,
            contentType = { null },
            itemContent = { index -> ProgressItem(progress = goalProgress[index]) }
        )
    }
}
