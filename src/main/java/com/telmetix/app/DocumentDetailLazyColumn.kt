/*
 * Fills a Compose lazy list with the rows of a document detail screen, choosing them from the
 * loaded JSON document, its kind and status, and the caller's permissions. Invoked with a
 * LazyListScope, it may add a loading row, a load error with a retry button, and an action error.
 * When data is present it then adds the document sections and the action rows. Every value it
 * reads or writes lives in MutableState holders owned by the caller. Button handlers and child
 * rows therefore change those states instead of returning results. The order of the item calls
 * fixes the on-screen order of the rows.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

internal class DocumentDetailLazyColumn(
    private val dataState: MutableState<JsonObject?>,
    private val loadErrorState: MutableState<String?>,
    private val reloadState: MutableState<Int>,
    private val errorState: MutableState<String?>,
    private val kind: DocumentKind,
    private val canEdit: Boolean,
    private val canAdvance: Boolean,
    private val permissions: Set<String>,
    private val canCancel: Boolean,
    private val title: String,
    private val id: Long,
    private val campaignChangesState: MutableState<Set<Long>?>,
    private val campaignSavingState: MutableState<Boolean>,
    private val campaignScope: CoroutineScope,
    private val postingState: MutableState<Boolean>,
    private val edit: () -> Unit,
    private val confirmPostState: MutableState<Boolean>,
    private val sourceInvoiceOpenState: MutableState<Boolean>,
    private val convertingState: MutableState<Boolean>,
    private val sourceDeliveryOpenState: MutableState<Boolean>,
    private val conversionState: MutableState<DocumentKind?>,
    private val linkedReviewState: MutableState<JsonObject?>,
    private val linkedErrorState: MutableState<String?>,
    private val cancellingState: MutableState<Boolean>,
    private val confirmCancelState: MutableState<Boolean>,
    private val sharingState: MutableState<Boolean>,
    private val context: Context,
    private val printingState: MutableState<BusinessPrintRoute?>,
) : Function1<LazyListScope, Unit> {
    /**
     * State values are read when invoke runs. The data, load-error and action-error blocks are
     * independent, so one pass can add rows from several of them, such as an error message above
     * the document rows.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        // The same state object goes to both the campaign selector and the advance buttons, so
        // both share one posting flag.
        val posting = postingState
            // The loading row appears only while there is neither data nor a load error; once
            // either is set, this branch adds nothing.
            if (dataState.value == null && loadErrorState.value == null) {
                    lazyColumn.item {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            modifier = Modifier.padding(vertical = 24.dp),
                        ) {
                            CircularProgressIndicator()
                            Text(
                                text = "Belge yükleniyor",
                                style = MaterialTheme.typography.bodyMedium,
                                color = KobiColors.ColorScheme.onSurfaceVariant,
                            )
                            KobiSkeletonLines(Modifier)
                        }
                    }
                }
            // A load error adds two rows: the message banner and a retry button below it.
            loadErrorState.value?.let { message ->
                    lazyColumn.item {
                        KobiErrorBanner(message = message, modifier = Modifier.fillMaxWidth())
                    }
                    lazyColumn.item {
                        KobiSecondaryButton(text = "Tekrar dene", modifier = Modifier.fillMaxWidth()) {
                            // Retry increments the counter instead of setting a flag, so every
                            // press produces a new value (0 to 1 to 2), even after repeated
                            // failures.
                            reloadState.value = reloadState.value + 1
                        }
                    }
                }
            // errorState is also handed to the campaign selector below; any message in it appears
            // as error-coloured text above the document rows.
            errorState.value?.let { message ->
                    lazyColumn.item {
                        Text(
                            text = message,
                            style = MaterialTheme.typography.bodyMedium,
                            color = KobiColors.ColorScheme.error,
                        )
                    }
                }
            // Everything from here on needs loaded data. Rows follow a fixed order: header,
            // details, summary, kind-specific section, footer, then order extras, lines and
            // actions.
            dataState.value?.let { data ->
                val status = firstText(data, "status")
                // A document counts as cancelled if the isCancelled flag is set or its status text
                // contains either substring, ignoring case; a status of "Cancelled" matches
                // "cancel". This value only feeds the header, while the cancel and share checks
                // below use blockedByDownstream.
                val cancelled = data.bool("isCancelled", false) ||
                    status.contains("iptal", ignoreCase = true) ||
                    status.contains("cancel", ignoreCase = true)
                lazyColumn.item { documentHeader(data, title, cancelled, id) }
                lazyColumn.item { documentDetails(data) }
                lazyColumn.item { documentSummary(data) }
                lazyColumn.item { documentKindSection(kind, data) }
                lazyColumn.item { documentFooter(data) }

                // The contract revision notice appears only for orders whose contractRevisionId
                // reads as a number.
                if (kind == DocumentKind.Order && data.longOrNull("contractRevisionId") != null) {
                    lazyColumn.item { contractRevisionNotice(data) }
                }
                if (kind == DocumentKind.Order) {
                    // Blank text and the literal string "null" are both treated as absent, so
                    // neither produces a loyalty row.
                    data.text("expectedLoyaltyNotice")
                        .takeIf { it.isNotBlank() && it != "null" }
                        ?.let { message ->
                            lazyColumn.item { loyaltyNotice(message) }
                        }
                    val allCampaignRewards = data.array("expectedCampaignRewards")
                    // Each expected campaign reward gets one row; an empty array adds no rows.
                    lazyColumn.items(allCampaignRewards) { reward ->
                        rewardItem(reward, data)
                    }
                    val options = data.array("campaignOptions")
                    // The selector needs edit rights and status 1. It still appears with an empty
                    // options list when campaignSelectionInvalid is true.
                    if (
                        canEdit &&
                        data.int_("status") == 1 &&
                        (options.isNotEmpty() || data.bool("campaignSelectionInvalid", false))
                    ) {
                        lazyColumn.item {
                            // The selector gets the same errorState, reloadState and posting
                            // objects used elsewhere in this list, so its writes reach the rows
                            // built here.
                            campaignSelector(
                                order = data,
                                options = options,
                                changesState = campaignChangesState,
                                savingState = campaignSavingState,
                                scope = campaignScope,
                                orderId = id,
                                errorState = errorState,
                                reloadState = reloadState,
                                postingState = posting,
                            )
                        }
                    }
                }

                // A missing loyaltyAppliedAmount counts as 0.0, so this row appears only for sales
                // invoices with a positive applied amount.
                if (kind == DocumentKind.SalesInvoice && (data.doubleOrNull("loyaltyAppliedAmount") ?: 0.0) > 0) {
                    lazyColumn.item { loyaltyApplied(data) }
                }

                val lines = data.array("lines")
                // Falls back to the allocation count when the document has no lines.
                val lineOrAllocationCount = if (lines.size > 0) lines.size else data.array("allocations").size
                // Two lines give a count of 2 regardless of allocations; zero lines with three
                // allocations give 3.
                lazyColumn.item { lineCount(lineOrAllocationCount) }

                // The section header appears only when there are lines, while the count row above
                // is always added.
                if (lines.isNotEmpty()) {
                    lazyColumn.item { kobiSectionHeader(title = "Satırlar") }
                }

                // Keys use the line's numeric id and fall back to its JSON text when id is
                // missing, so rows keep their identity across rebuilds.
                lazyColumn.items(
                    lines,
                    key = { line -> line.longOrNull("id") ?: line.toString() },
                ) { line ->
                    lineItem(line, data)
                }

                if (data.int_("status") == 1) {
                    // canAdvance is passed through rather than checked here, so this row is added
                    // for every status-1 document.
                    lazyColumn.item { advanceButtons(kind, edit, posting, confirmPostState, canAdvance) }
                }
                // An order qualifies as a conversion source at status 2 or 3. A delivery qualifies
                // only at status 2, and only while it has no active converted invoice.
                val eligibleSourceOrder = kind == DocumentKind.Order && data.int_("status") in 2..3
                val eligibleSourceDelivery = kind == DocumentKind.Delivery &&
                    data.int_("status") == 2 &&
                    !data.bool("hasActiveConvertedInvoice", false)
                // Any kind other than Order uses the delivery permission name here. The value only
                // matters when one of the eligibility flags above is true.
                val fastConvertPermission = if (kind == DocumentKind.Order) {
                    "Sales.Orders.ConvertToInvoice"
                } else {
                    "Sales.Deliveries.ConvertToInvoice"
                }
                // The combined convert-to-invoice row needs all three permissions. A user holding
                // Create and Issue but not the conversion permission does not see it.
                if (
                    (eligibleSourceOrder || eligibleSourceDelivery) &&
                    setOf("Sales.Invoices.Create", "Sales.Invoices.Issue", fastConvertPermission).all(permissions::contains)
                ) {
                    lazyColumn.item { convertToInvoiceAction(sourceInvoiceOpenState, convertingState) }
                }
                // The delivery row for orders requires all three delivery permissions in the set.
                if (
                    eligibleSourceOrder &&
                    setOf(
                        "Sales.Deliveries.Create",
                        "Sales.Deliveries.Post",
                        "Sales.Orders.ConvertToDelivery",
                    ).all(permissions::contains)
                ) {
                    lazyColumn.item { deliveryAction(sourceDeliveryOpenState, convertingState) }
                }
                // The next three rows each need only two permissions. Those two are a subset of
                // the sets checked above, so a user who sees a combined row for a source also sees
                // the matching narrower row.
                if (
                    eligibleSourceOrder &&
                    permissions.contains("Sales.Deliveries.Create") &&
                    permissions.contains("Sales.Orders.ConvertToDelivery")
                ) {
                    lazyColumn.item { convertToDeliveryAction(conversionState, convertingState) }
                }
                if (
                    eligibleSourceOrder &&
                    permissions.contains("Sales.Invoices.Create") &&
                    permissions.contains("Sales.Orders.ConvertToInvoice")
                ) {
                    lazyColumn.item { convertOrderToInvoiceAction(conversionState, convertingState) }
                }
                if (
                    eligibleSourceDelivery &&
                    permissions.contains("Sales.Invoices.Create") &&
                    permissions.contains("Sales.Deliveries.ConvertToInvoice")
                ) {
                    lazyColumn.item { convertDeliveryToInvoiceAction(conversionState, convertingState) }
                }
                // A document is blocked when isCancelled is set or when a kind-specific status
                // matches: 5 for orders and sales invoices, 3 for deliveries. Other kinds are
                // blocked only by the flag, and status text is not consulted here.
                val blockedByDownstream = data.bool("isCancelled", false) ||
                    when (kind) {
                        DocumentKind.Order,
                        DocumentKind.SalesInvoice -> data.int_("status") == 5
                        DocumentKind.Delivery -> data.int_("status") == 3
                        else -> false
                    }
                // The cancel row needs both the caller's canCancel and no block. Its confirmation
                // flow runs through the four shared states passed to it.
                if (canCancel && !blockedByDownstream) {
                    lazyColumn.item {
                        cancelAction(linkedReviewState, linkedErrorState, cancellingState, confirmCancelState)
                    }
                }

                // Sales invoices and collections get the share row when not blocked. Purchase
                // invoices get it only when isReturn is true and status is 2, whatever
                // blockedByDownstream says.
                if (
                    (kind == DocumentKind.SalesInvoice && !blockedByDownstream) ||
                    (kind == DocumentKind.Collection && !blockedByDownstream) ||
                    (kind == DocumentKind.PurchaseInvoice && data.bool("isReturn", false) && data.int_("status") == 2)
                ) {
                    lazyColumn.item { shareAction(sharingState) }
                }

                // Every loaded document gets a print row, and it is always the last row added.
                lazyColumn.item { printAction(kind, context, title, data, id, printingState) }
            }
    }

}
