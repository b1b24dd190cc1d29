package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import com.google.gson.JsonObject

/**
 * Builds the customer detail list from the current state values. Each call re-reads the states, so
 * the sections always match what the states hold at that moment.
 */
internal class CustomerDetailScreen_9_1(private val summaryState: MutableState<JsonObject?>, private val customerCardState: MutableState<JsonObject?>, private val loadingState: MutableState<Boolean>, private val errorState: MutableState<String?>, private val refreshState: MutableState<Int>, private val permissions: Set<String>, private val webOrder: () -> Unit, private val createInvoice: (Long) -> Unit, private val id: Long, private val createCollection: (Long, String) -> Unit, private val createReturn: (Long) -> Unit, private val voucherHistoryState: MutableState<Boolean>, private val voucherState: MutableState<Boolean>, private val serviceDraftState: MutableState<Pair<Long, Int>?>, private val context: Context, private val assetsErrorState: MutableState<String?>, private val serviceAssetsState: MutableState<List<JsonObject>>, private val assetRouteState: MutableState<ServiceAssetRoute?>, private val assetToRemoveState: MutableState<JsonObject?>, private val openDocument: (DocumentKind, Long) -> Unit) : Function1<LazyListScope, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(lazyColumn: LazyListScope) {
            // The four customer card rows show only until a summary arrives. Once the summary is
            // set they are dropped and the summary sections below take their place.
            if (summaryState.value == null) {
                val customerCard = customerCardState.value
                if (customerCard != null) {
                    lazyColumn.item(content = composableLambdaInstance(23932378, true, CustomerDetailScreen_9_1_1_1(customerCard)) as @Composable LazyItemScope.() -> Unit)
                    lazyColumn.item(content = composableLambdaInstance(2046662289, true, CustomerDetailScreen_9_1_1_2(customerCard)) as @Composable LazyItemScope.() -> Unit)
                    lazyColumn.item(content = composableLambdaInstance(-696650478, true, CustomerDetailScreen_9_1_1_3(customerCard)) as @Composable LazyItemScope.() -> Unit)
                    lazyColumn.item(content = composableLambdaInstance(855004051, true, CustomerDetailScreen_9_1_1_4(customerCard)) as @Composable LazyItemScope.() -> Unit)
                }
            }
            // Loading, error and content items are added independently, so a spinner can appear
            // together with an error or with existing rows.
            if (loadingState.value) {
                lazyColumn.item { PremiumLoading() }
            }
            // An error adds its message and a retry row, which is handed refreshState.
            val customerDetailError = errorState.value
            if (customerDetailError != null) {
                lazyColumn.item(content = composableLambdaInstance(729520971, true, CustomerDetailScreen_9_1_2_1(customerDetailError)) as @Composable LazyItemScope.() -> Unit);
                lazyColumn.item(content = composableLambdaInstance(-101220286, true, CustomerDetailScreen_9_1_2_2(refreshState)) as @Composable LazyItemScope.() -> Unit);
            }
            val customerDetailSummary = summaryState.value
            if (customerDetailSummary != null) {
                val customer = customerDetailSummary.getAsJsonObject("customer")
                // A blank debt is shown and passed on as zero
                val debt = text(customerDetailSummary, "debtTry").ifBlank { "0" }
                val paymentShare = customerDetailSummary.getAsJsonObject("paymentShare")
                // Quick actions offered for the customer, depending on the user's permissions
                val actions = buildList<Pair<String, () -> Unit>> {
                    if ("Sales.Invoices.Create" in permissions) {
                        add("Fatura" to CustomerDetailScreen_9_1_3_actions_1_1(createInvoice, id))
                    }
                    if ("Sales.Collections.Create" in permissions) {
                        add("Tahsilat" to CustomerDetailScreen_9_1_3_actions_1_2(createCollection, id, debt))
                    }
                    // Holding either return permission is enough to offer the return action.
                    if ("Sales.Returns.Create" in permissions || "Sales.Returns.CreateDirect" in permissions) {
                        add("\u0130ade" to CustomerDetailScreen_9_1_3_actions_1_3(createReturn, id))
                    }
                    if ("Sales.Customers.Edit" in permissions) {
                        add("Web Order eri\u015fimi" to webOrder)
                    }
                    if ("Finance.Payments.View" in permissions) {
                        add("Cari dekontlar\u0131" to CustomerDetailScreen_9_1_3_actions_1_4(voucherHistoryState))
                    }
                    // Creating a voucher needs both the payment and the collection permission.
                    if ("Finance.Payments.Create" in permissions && "Sales.Collections.Create" in permissions) {
                        add("Cari dekontu olu\u015ftur" to CustomerDetailScreen_9_1_3_actions_1_5(voucherState))
                    }
                    // Scheduling an on-site installation needs all three service permissions at
                    // once.
                    if ("Service.Assets.View" in permissions && "Service.Tickets.Create" in permissions && "Service.Tickets.Assign" in permissions) {
                        add("Yerinde kurulum planla" to CustomerDetailScreen_9_1_3_actions_1_6(serviceDraftState))
                    }
                    if (paymentShare != null) {
                        // Sharing payment info needs a non-blank phone, a non-blank IBAN and
                        // canViewCredit set to true. A missing canViewCredit counts as false.
                        if (text(customer, "phone").isNotBlank() && text(paymentShare, "bankIban").isNotBlank() && bool(customerDetailSummary, "canViewCredit", false)) {
                            add("\u00d6deme bilgisini payla\u015f" to CustomerDetailScreen_9_1_3_actions_1_7(customer, paymentShare, debt, context))
                        }
                    }
                }
                // The actions row is always added, even when no action is permitted and the list
                // is empty.
                lazyColumn.item(content = composableLambdaInstance(676919678, true, CustomerDetailScreen_9_1_3_1(actions, id, customer)) as @Composable LazyItemScope.() -> Unit);
                // Contact details appear when at least one of phone, email or address is
                // non-blank.
                if (text(customer, "phone").isNotBlank() || text(customer, "email").isNotBlank() || text(customer, "address").isNotBlank()) {
                    lazyColumn.item(content = composableLambdaInstance(535617881, true, CustomerDetailScreen_9_1_3_2(context, customer)) as @Composable LazyItemScope.() -> Unit);
                }
                // The credit header and figures show only when canViewCredit is true. A missing
                // flag hides both.
                if (bool(customerDetailSummary, "canViewCredit", false)) {
                    lazyColumn.item { SectionLabel("RİSK VE LİMİT") }
                    lazyColumn.item(content = composableLambdaInstance(-605709433, true, CustomerDetailScreen_9_1_3_3(customerDetailSummary, debt)) as @Composable LazyItemScope.() -> Unit);
                }
                lazyColumn.item { SectionLabel("MÜŞTERİ BİLGİLERİ") }
                lazyColumn.item(content = composableLambdaInstance(1314683062, true, CustomerDetailScreen_9_1_3_4(customer)) as @Composable LazyItemScope.() -> Unit);
                lazyColumn.item(content = composableLambdaInstance(-1757681609, true, CustomerDetailScreen_9_1_3_5(customer)) as @Composable LazyItemScope.() -> Unit);
                lazyColumn.item(content = composableLambdaInstance(-535078984, true, CustomerDetailScreen_9_1_3_6(customer)) as @Composable LazyItemScope.() -> Unit);
                lazyColumn.item(content = composableLambdaInstance(687523641, true, CustomerDetailScreen_9_1_3_7(customer)) as @Composable LazyItemScope.() -> Unit);
                if ("Service.Assets.View" in permissions) {
                    lazyColumn.item { SectionLabel("VARLIKLAR") }
                    val assetsError = assetsErrorState.value
                    if (assetsError != null) {
                        lazyColumn.item(content = composableLambdaInstance(1097357489, true, CustomerDetailScreen_9_1_3_8_1(assetsError)) as @Composable LazyItemScope.() -> Unit);
                    }
                    // The empty placeholder is skipped while an asset error is shown, so the two
                    // never appear together.
                    if (serviceAssetsState.value.isEmpty() && assetsErrorState.value == null) {
                        lazyColumn.item { EmptyState("Kayıtlı varlık yok.") }
                    }
                    val serviceAssets = serviceAssetsState.value
                    // Asset rows get no key, so the list tracks them by position.
                    lazyColumn.items(serviceAssets.size, null, { null }, composableLambdaInstance(-632812321, true, CustomerDetailScreen_9_1_items_4(serviceAssets, id, permissions, assetRouteState, assetToRemoveState, serviceDraftState)) as @Composable LazyItemScope.(Int) -> Unit)
                }
                // Each section header appears only when its list has entries. An empty list adds
                // no rows at all.
                if (!array(customerDetailSummary, "invoices").isEmpty()) {
                    lazyColumn.item { SectionLabel("FATURALAR") }
                }
                val invoices = array(customerDetailSummary, "invoices")
                // Invoices, collections and returns share one LazyColumn, so their keys must not
                // repeat across the three lists. Compose rejects duplicate keys.
                lazyColumn.items(invoices, key = CustomerDetailScreen_9_1_3_10) { invoice ->
                    HistoryRow(text(invoice, "number"), text(invoice, "date"), money(text(invoice, "total"), text(invoice, "currencyCode")), CustomerDetailScreen_9_1_3_11_1(openDocument, invoice))
                }
                if (!array(customerDetailSummary, "collections").isEmpty()) {
                    lazyColumn.item { SectionLabel("TAHSİLATLAR") }
                }
                val collections = array(customerDetailSummary, "collections")
                lazyColumn.items(collections.size, { index -> CustomerDetailScreen_9_1_3_12.invoke(collections[index]) }, { null }, composableLambdaInstance(-632812321, true, CustomerDetailScreen_9_1_items_12(collections, openDocument)) as @Composable LazyItemScope.(Int) -> Unit)
                if (!array(customerDetailSummary, "returns").isEmpty()) {
                    lazyColumn.item { SectionLabel("İADELER") }
                }
                val returns = array(customerDetailSummary, "returns")
                lazyColumn.items(returns.size, { index -> CustomerDetailScreen_9_1_3_14.invoke(returns[index]) }, { null }, composableLambdaInstance(-632812321, true, CustomerDetailScreen_9_1_items_16(returns, openDocument)) as @Composable LazyItemScope.(Int) -> Unit)
            }
    }
}
