/*
 * Builds the rows of a campaigns lazy list from state holders supplied by the caller. When invoked
 * with a LazyListScope, it first adds status rows for loading, error and notice. It then adds one
 * of two views: the campaign rows when no campaign is selected, or the selected campaign's form
 * sections, a footer and its revision history. It reads every holder's value when it runs and
 * passes the same holder objects on to the row composables, so the builder and those rows work
 * from one shared set of state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.ListItem
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.telmetix.app.data.CampaignForm
import com.telmetix.app.data.CampaignList
import com.telmetix.app.data.MobileSessionScope

import kotlinx.coroutines.CoroutineScope

/**
 * Implements the function type (LazyListScope) -> Unit, so an instance can be handed to a lazy
 * list as its content lambda. Every constructor property is a shared holder or a value passed
 * straight through to row composables; only invoke reads them.
 */
private class CampaignsLazyColumnContent(
    val loading: MutableState<Boolean>,
    val error: MutableState<String?>,
    val notice: MutableState<String?>,
    val selected: MutableState<Long?>,
    val list: MutableState<CampaignList?>,
    val saving: MutableState<Boolean>,
    val form: MutableState<CampaignForm?>,
    val fields: MutableState<Map<String, String>>,
    val attempts: MutableState<Int>,
    val coroutine: CoroutineScope,
    val campaignScroll: LazyListState,
    val identity: MobileSessionScope,
    val origin: String,
    val refresh: MutableIntState
) : (LazyListScope) -> Unit {
    /**
     * Rows are added in a fixed order: loading, error, notice, then the list or the form. Each
     * branch checks its own state independently, so a loading row can appear together with an
     * error, a notice and full content.
     */
    override fun invoke(lazyListScope: LazyListScope) {
        val isLoading = this@CampaignsLazyColumnContent.loading
        if (isLoading.value) {
            lazyListScope.item(
                content = CampaignsScreenSingletons.loadingItem
            )
        }
        val errorState = this@CampaignsLazyColumnContent.error
        val error = errorState.value
        // The value is copied to a local before the null check so the item lambda captures a
        // smart-cast String rather than rereading the holder later.
        if (error != null) {
            lazyListScope.item(
                content = { ErrorBanner(error) }
            )
        }
        val noticeState = this@CampaignsLazyColumnContent.notice
        val notice = noticeState.value
        if (notice != null) {
            lazyListScope.item(
                content = { NoticeBanner(notice) }
            )
        }
        val selectedState = this@CampaignsLazyColumnContent.selected
        // The campaign list and the form branch below test the same holder in opposite ways, so
        // within one invocation only one of them adds rows.
        if (selectedState.value == null) {
            val listState = this@CampaignsLazyColumnContent.list
            val campaigns = listState.value
            if (campaigns != null) {
                val campaignRows = campaigns.campaigns
                // An empty list adds only this placeholder, because the items call below receives
                // count 0 and adds nothing.
                if (campaigns.campaigns.isEmpty()) {
                    lazyListScope.item(
                        content = CampaignsScreenSingletons.emptyItem
                    )
                }
                val selectedState2 = this@CampaignsLazyColumnContent.selected
                // Compose lazy lists require every key to be unique across the whole list.
                // CampaignRowKey must therefore give distinct values for distinct rows, and those
                // keys must not collide with the section or revision keys.
                lazyListScope.items(
                    count = campaignRows.size,
                    key = { i: Int ->
                        val row = campaignRows[i]
                        CampaignRowKey(row)
                    },
                    itemContent = { i: Int ->
                        CampaignRowContent(
                            campaignRows = campaignRows,
                            notice = noticeState,
                            selected = selectedState2,
                            saving = this@CampaignsLazyColumnContent.saving,
                            loading = this@CampaignsLazyColumnContent.loading,
                            index = i
                        )
                    }
                )
            }
        }
        val selectedState3 = this@CampaignsLazyColumnContent.selected
        if (selectedState3.value != null) {
            val formState = this@CampaignsLazyColumnContent.form
            val form = formState.value
            if (form != null) {
                val sections = form.sections
                // The sequence is lazy, so firstOrNull stops at the first failing field. For
                // example, if section A has two fields and the second one fails, section B's
                // fields are never checked by campaignProblem.
                val allFields = sections.asSequence().flatMap { sectionFields(it) }
                // First field across all sections that fails validation, if any.
                val invalidField = allFields.firstOrNull { field ->
                    val fieldsState = this@CampaignsLazyColumnContent.fields
                    campaignProblem(field, fieldsState.value) != null
                }
                // Each section row receives the whole sections list plus its index and looks up
                // its own entry, the same pattern the campaign rows use.
                lazyListScope.items(
                    count = sections.size,
                    key = { i: Int ->
                        val section = sections[i]
                        SectionKey(section)
                    },
                    itemContent = { i: Int ->
                        SectionContent(
                            sections = sections,
                            fields = this@CampaignsLazyColumnContent.fields,
                            attempts = this@CampaignsLazyColumnContent.attempts,
                            invalidField = invalidField,
                            saving = this@CampaignsLazyColumnContent.saving,
                            loading = this@CampaignsLazyColumnContent.loading,
                            index = i
                        )
                    }
                )
                // The footer is added even when the form has no sections. It receives almost every
                // holder, including list, selected and refresh, so it is the place where this
                // screen's shared state is handed over for saving.
                lazyListScope.item(
                    content = {
                        SectionFooter(
                            invalidField = invalidField,
                            form = form,
                            coroutine = this@CampaignsLazyColumnContent.coroutine,
                            attempts = this@CampaignsLazyColumnContent.attempts,
                            error = this@CampaignsLazyColumnContent.error,
                            notice = this@CampaignsLazyColumnContent.notice,
                            campaignScroll = this@CampaignsLazyColumnContent.campaignScroll,
                            fields = this@CampaignsLazyColumnContent.fields,
                            identity = this@CampaignsLazyColumnContent.identity,
                            origin = this@CampaignsLazyColumnContent.origin,
                            selected = this@CampaignsLazyColumnContent.selected,
                            refresh = this@CampaignsLazyColumnContent.refresh,
                            list = this@CampaignsLazyColumnContent.list,
                            saving = this@CampaignsLazyColumnContent.saving,
                            loading = this@CampaignsLazyColumnContent.loading
                        )
                    }
                )
                // The history header and the revision rows are both skipped when the history is
                // empty, so no header is shown without at least one revision.
                if (form.history.isNotEmpty()) {
                    lazyListScope.item(
                        content = {
                            HistoryHeader(
                                form = form,
                                identity = this@CampaignsLazyColumnContent.identity,
                                origin = this@CampaignsLazyColumnContent.origin,
                                notice = this@CampaignsLazyColumnContent.notice,
                                refresh = this@CampaignsLazyColumnContent.refresh,
                                coroutine = this@CampaignsLazyColumnContent.coroutine,
                                list = this@CampaignsLazyColumnContent.list,
                                saving = this@CampaignsLazyColumnContent.saving,
                                loading = this@CampaignsLazyColumnContent.loading,
                                error = this@CampaignsLazyColumnContent.error
                            )
                        }
                    )
                    val historyRows = form.history
                    lazyListScope.items(
                        count = historyRows.size,
                        key = { i: Int ->
                            val revision = historyRows[i]
                            RevisionKey(revision)
                        },
                        itemContent = { i: Int ->
                            val revision = historyRows[i]
                            ListItem(
                                headlineContent = { CampaignRevisionHeadline(revision) },
                                supportingContent = { CampaignRevisionSupporting(revision) }
                            )
                        }
                    )
                }
            }
        }
    }
}
