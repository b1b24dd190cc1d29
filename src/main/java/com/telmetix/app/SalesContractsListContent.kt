/*
 * Builds the contents of a contract screen's lazy column from shared Compose state. Status banners
 * come first, then the filtered contract list when the route is List, then the selected contract
 * with its revisions, then the edit form with its price rows and actions. The class is itself a
 * function of LazyListScope, so it can be passed wherever LazyColumn content is expected.
 * Validation results are computed once per invocation and handed to every form part: the first
 * failing field, the first failing price row and duplicate product ids. The state holders are
 * passed on to the child composables.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.ContractDetail
import com.telmetix.app.data.ContractForm
import com.telmetix.app.data.ContractList
import com.telmetix.app.data.ContractPrice
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

internal class SalesContractsListContent(
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val noticeState: MutableState<String?>,
    private val routeState: MutableState<ContractDestination>,
    private val indexState: MutableState<ContractList?>,
    private val filter: RecordListFilterState,
    private val ready: Boolean,
    private val detailState: MutableState<ContractDetail?>,
    private val actionState: MutableState<ContractAction?>,
    private val reasonState: MutableState<String>,
    private val formState: MutableState<ContractForm?>,
    private val pricesState: MutableState<List<ContractPrice>>,
    private val valuesState: MutableState<Map<String, String>>,
    private val attemptsState: MutableState<Int>,
    private val scope: CoroutineScope,
    private val contractScroll: LazyListState,
    private val identity: MobileSessionScope?,
    private val origin: String,
    private val refreshState: MutableIntState,
    private val savingState: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    /**
     * Items are added in a fixed order, so banners always sit above the list, detail and form
     * sections.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        val isLoading = loadingFlag(loadingState)
        if (isLoading) {
            lazyColumn.item { ContractsLoadingIndicator() }
        }
        val loadError = errorMessage(errorState)
        if (loadError != null) {
            lazyColumn.item { ErrorNotice(loadError) }
        }
        val maybeNotice = noticeMessage(noticeState)
        if (maybeNotice != null) {
            lazyColumn.item { NoticeBanner(maybeNotice) }
        }
        val currentRoute = routeOf(routeState)
        if (currentRoute == ContractDestination.List) {
            val inventory = contractList(indexState)
            if (inventory != null) {
                // An empty list gets the empty-state item, and the header is still added after it.
                if (inventory.contracts.isEmpty()) {
                    lazyColumn.item { ContractsEmptyState() }
                }
                // A contract counts as open when closedAtUtc is null. The query is matched against
                // name, code, customer name (empty when null) and currency code.
                val visibleContracts = inventory.contracts.filter {
                    recordStatusMatches(filter.selection, it.closedAtUtc == null) &&
                        recordMatches(
                            filter.query,
                            it.name,
                            it.code,
                            it.customerName.orEmpty(),
                            it.currencyCode
                        )
                }
                lazyColumn.item { ContractListHeader(filter) }
                // This item only appears when contracts exist but the filter hides all of them, so
                // it never doubles the empty-state item.
                if (inventory.contracts.isNotEmpty() && visibleContracts.isEmpty()) {
                    lazyColumn.item { ContractsNoMatchState() }
                }
                // Keying by contract id lets Compose keep each row's state when filtering shifts
                // positions. LazyColumn keys must be unique, so ids must not repeat.
                lazyColumn.items(
                    count = visibleContracts.size,
                    key = { visibleContracts[it].id },
                    itemContent = { index ->
                        ContractRowItem(visibleContracts, ready, routeState, noticeState)(this, index)
                    }
                )
            }
        }
        // This section depends only on a loaded detail, not on the route check above.
        val selectedDetail = contractDetail(detailState)
        if (selectedDetail != null) {
            val selectedContract = selectedDetail.contract
            // The path is relative, and each revision URL is built by appending to it.
            val contractBaseUrl = "api/v1/commercial/contracts/${selectedContract.id}"
            lazyColumn.item {
                ContractDetailHeader(
                    selectedContract,
                    selectedDetail,
                    routeState,
                    noticeState,
                    ready,
                    actionState,
                    contractBaseUrl
                )
            }
            val revisions = selectedDetail.revisions
            // One content object is built per invocation and shared by every revision item.
            val revisionContent = RevisionItemContent(
                items = revisions,
                baseUrl = contractBaseUrl,
                contract = selectedContract,
                model = selectedDetail,
                ready = ready,
                routeState = routeState,
                noticeState = noticeState,
                actionState = actionState,
                reasonState = reasonState
            )
            lazyColumn.items(
                count = revisions.size,
                key = { revisions[it].id },
                itemContent = { index ->
                    with(revisionContent) {
                        Content(index)
                    }
                }
            )
        }
        val contractForm = contractForm(formState)
        if (contractForm != null) {
            // Product ids that don't parse as Long are dropped, so they never count as duplicates.
            val pricedProductIds = prices(pricesState).mapNotNull { it.productId.toLongOrNull() }
            // Product ids that appear in more than one price row
            val duplicateProducts = pricedProductIds.groupingBy { it }.eachCount()
                .filter { it.value > 1 }
                .keys
            // This is null when every field passes. The same field goes to FormContent, the price
            // rows and FormActions, so they agree on which problem to report first.
            val firstFieldProblem = contractForm.fields
                .firstOrNull { fieldProblem(valuesState, pricesState, it) != null }
            // indexOfFirst gives -1 when no price row has a problem.
            val firstPriceProblem = prices(pricesState).indexOfFirst {
                contractPriceProblem(it, duplicateProducts) != null
            }
            lazyColumn.item {
                FormContent(
                    contractForm,
                    valuesState,
                    pricesState,
                    attemptsState,
                    firstFieldProblem,
                    ready
                )
            }
            // The count and the item lambdas both use this one list, so indexes stay consistent
            // within this composition pass.
            val priceSnapshot = prices(pricesState)
            lazyColumn.items(
                count = priceSnapshot.size,
                itemContent = { index ->
                    PriceRowContent(
                        priceSnapshot,
                        duplicateProducts,
                        pricesState,
                        ready,
                        attemptsState,
                        firstFieldProblem,
                        firstPriceProblem,
                        contractForm,
                        index
                    )
                }
            )
            // FormActions gets the validation results together with the loading, saving, error,
            // notice, route and refresh holders.
            lazyColumn.item {
                FormActions(
                    pricesState,
                    ready,
                    firstFieldProblem,
                    firstPriceProblem,
                    scope,
                    contractForm,
                    attemptsState,
                    errorState,
                    noticeState,
                    contractScroll,
                    valuesState,
                    identity,
                    origin,
                    routeState,
                    refreshState,
                    indexState,
                    savingState,
                    loadingState
                )
            }
        }
    }

    // The price list field is satisfied by a price list, a payment term or any filled price row
    private fun fieldProblem(
        valuesState: MutableState<Map<String, String>>,
        pricesState: MutableState<List<ContractPrice>>,
        field: CommercialField
    ): String? {
        // Only the price list field gets the extra check; every other field goes straight to
        // contractFieldProblem.
        if (field.key == "priceListId") {
            val hasPriceList = !formValues(valuesState)["priceListId"].isNullOrBlank()
            val hasPaymentTerm = !formValues(valuesState)["paymentTermDays"].isNullOrBlank()
            // A row counts if either its product id or its unit net price is filled, even when the
            // other is blank.
            val hasItemRate = prices(pricesState).any {
                it.productId.isNotBlank() || it.unitNetPrice.isNotBlank()
            }
            // For example, a blank price list with paymentTermDays "30" and no rows makes
            // hasPaymentTerm true, so the method falls through to the general check.
            if (!hasPriceList && !hasPaymentTerm && !hasItemRate) {
                return "Fiyat listesi, vade veya sabit ürün fiyatı girin."
            }
        }
        // The priceListId field also reaches this general check once one of the three alternatives
        // is present.
        return contractFieldProblem(field, formValues(valuesState))
    }
}
