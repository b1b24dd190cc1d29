/*
 * Fills a lazy list with the rows of the customer detail screen, reading the passed Compose states
 * afresh on every call. While no summary is present, a short preview built from the customer card
 * is shown, and loading and error rows may appear next to it. Once a summary is present,
 * permission-gated quick actions are assembled. The customer card, contact, balance, info, service
 * asset and history sections then follow in that order. Rows and actions only call the passed
 * callbacks or write to the passed states; nothing here fetches data.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.material3.Text
import com.telmetix.design.KobiTextButton
import com.google.gson.JsonObject

/**
 * Holds the screen's states and callbacks, and is invoked as the LazyColumn content builder, so
 * each invocation reflects the state values current at that moment.
 */
internal class CustomerDetailScreen_9_1(private val summaryState: MutableState<JsonObject?>, private val customerCardState: MutableState<JsonObject?>, private val loadingState: MutableState<Boolean>, private val errorState: MutableState<String?>, private val refreshState: MutableState<Int>, private val permissions: Set<String>, private val webOrder: () -> Unit, private val createInvoice: (Long?) -> Unit, private val id: Long, private val createCollection: (Long?, String?) -> Unit, private val createReturn: (Long?) -> Unit, private val voucherHistoryState: MutableState<Boolean>, private val voucherState: MutableState<Boolean>, private val serviceDraftState: MutableState<Pair<Long, Int>?>, private val context: Context, private val assetsErrorState: MutableState<String?>, private val serviceAssetsState: MutableState<List<JsonObject>>, private val assetRouteState: MutableState<ServiceAssetRoute?>, private val assetToRemoveState: MutableState<JsonObject?>, private val openDocument: (DocumentKind, Long) -> Unit) : Function1<LazyListScope, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(lazyColumn: LazyListScope) {
            // The card preview is only built while the summary is null, so the preview and the
            // full summary sections never appear together.
            if (summaryState.value == null) {
                val customerCard = customerCardState.value
                if (customerCard != null) {
                    lazyColumn.item(content = { CustomerCodeItem(customerCard) })
                    lazyColumn.item(content = { CustomerNameItem(customerCard) })
                    lazyColumn.item(content = { TypeRow(customerCard)(this) })
                    lazyColumn.item(content = { PhoneRow(customerCard)(this) })
                }
            }
            // The loading row is independent of both branches and can sit beside the card preview
            // or the error banner.
            if (loadingState.value) {
                lazyColumn.item(content = ComposableSingletonsMainActivity.customerLoading);
            }
            val customerDetailError = errorState.value
            if (customerDetailError != null) {
                lazyColumn.item(content = { ErrorBanner(customerDetailError) });
                // Retry only increments refreshState; this class itself does not reload anything
                // on that change.
                lazyColumn.item(content = { KobiTextButton({ refreshState.value++ }) { Text("Tekrar dene") } });
            }
            val customerDetailSummary = summaryState.value
            if (customerDetailSummary != null) {
                val customer = customerDetailSummary.getAsJsonObject("customer")
                // A blank debt is shown and passed on as zero
                val debt = customerDetailSummary.text("debtTry").ifBlank { "0" }
                val paymentShare = customerDetailSummary.getAsJsonObject("paymentShare")
                // Quick actions offered for the customer, depending on the user's permissions
                val actions = buildList<Pair<String, () -> Unit>> {
                    if ("Sales.Invoices.Create" in permissions) {
                        add("Fatura" to CustomerDetailInvoiceAction(createInvoice, id))
                    }
                    if ("Sales.Collections.Create" in permissions) {
                        add("Tahsilat" to CustomerDetailCollectionAction(createCollection, id, debt))
                    }
                    // Either return permission alone is enough to offer the return action.
                    if ("Sales.Returns.Create" in permissions || "Sales.Returns.CreateDirect" in permissions) {
                        add("\u0130ade" to CustomerDetailReturnAction(createReturn, id))
                    }
                    if ("Sales.Customers.Edit" in permissions) {
                        add("Web Order eri\u015fimi" to webOrder)
                    }
                    if ("Finance.Payments.View" in permissions) {
                        add("Cari dekontlar\u0131" to CustomerDetailVoucherHistoryAction(voucherHistoryState))
                    }
                    // Creating a voucher needs both the payments and the collections create
                    // permission.
                    if ("Finance.Payments.Create" in permissions && "Sales.Collections.Create" in permissions) {
                        add("Cari dekontu olu\u015ftur" to CustomerDetailVoucherAction(voucherState))
                    }
                    // All three service permissions must be held, for example view and create
                    // without assign gives no entry.
                    if ("Service.Assets.View" in permissions && "Service.Tickets.Create" in permissions && "Service.Tickets.Assign" in permissions) {
                        add("Yerinde kurulum planla" to CustomerDetailServiceDraftResetAction(serviceDraftState))
                    }
                    // Sharing needs a non-blank customer phone, a non-blank IBAN and canViewCredit
                    // true; a blank phone alone drops the entry.
                    if (paymentShare != null) {
                        if (customer.text("phone").isNotBlank() && paymentShare.text("bankIban").isNotBlank() && customerDetailSummary.bool("canViewCredit", false)) {
                            add("\u00d6deme bilgisini payla\u015f" to ShareDebtAction(customer, paymentShare, debt, context))
                        }
                    }
                }
                lazyColumn.item(content = { CustomerDetailCard(customer, actions, id) });
                // The contact row appears when at least one of phone, email or address is
                // non-blank.
                if (customer.text("phone").isNotBlank() || customer.text("email").isNotBlank() || customer.text("address").isNotBlank()) {
                    lazyColumn.item(content = { ContactRow(context, customer)(this) });
                }
                // The balance title and metrics are shown only when canViewCredit is true, with
                // false passed to bool as the fallback.
                if (customerDetailSummary.bool("canViewCredit", false)) {
                    lazyColumn.item(content = ComposableSingletonsMainActivity.customerBalanceTitle);
                    lazyColumn.item(content = { MetricsRow(customerDetailSummary, debt)(this) });
                }
                lazyColumn.item(content = ComposableSingletonsMainActivity.customerInfoTitle);
                lazyColumn.item(content = { TypeRow(customer)(this) });
                lazyColumn.item(content = { PhoneRow(customer)(this) });
                lazyColumn.item(content = { EmailRow(customer)(this) });
                lazyColumn.item(content = { AddressRow(customer)(this) });
                if ("Service.Assets.View" in permissions) {
                    lazyColumn.item(content = ComposableSingletonsMainActivity.customerAssetsTitle);
                    val assetsError = assetsErrorState.value
                    if (assetsError != null) {
                        lazyColumn.item(content = { ErrorBanner(assetsError) });
                    }
                    // This re-reads assetsErrorState, so the empty note and the error banner never
                    // show together; with an error and no assets only the banner appears.
                    if (serviceAssetsState.value.isEmpty() && assetsErrorState.value == null) {
                        lazyColumn.item(content = ComposableSingletonsMainActivity.noCustomerAssetsNote);
                    }
                    val serviceAssets = serviceAssetsState.value
                    // One row per asset, addressed by index and given no key.
                    lazyColumn.items(serviceAssets.size) { index -> CustomerCardItem(serviceAssets, id, permissions, assetRouteState, assetToRemoveState, serviceDraftState).run { invoke(index) } }
                }
                // The title is skipped for an empty list; the following items call then adds no
                // rows.
                if (!customerDetailSummary.array("invoices").isEmpty()) {
                    lazyColumn.item(content = ComposableSingletonsMainActivity.customerInvoicesTitle);
                }
                val invoices = customerDetailSummary.array("invoices")
                // Keys carry a per-list prefix, so an invoice and a collection that both have id 5
                // become "i-5" and "c-5" and stay distinct in the same list.
                lazyColumn.items(invoices, key = { invoice -> "i-" + invoice.long("id") }) { invoice ->
                    HistoryRow(invoice.text("number"), invoice.text("date"), money(invoice.text("total"), invoice.text("currencyCode")), { openDocument(DocumentKind.SalesInvoice, invoice.long("id")) })
                }
                if (!customerDetailSummary.array("collections").isEmpty()) {
                    lazyColumn.item(content = ComposableSingletonsMainActivity.customerCollectionsTitle);
                }
                val collections = customerDetailSummary.array("collections")
                // Collections show the "amount" field, whereas invoices and returns show "total".
                lazyColumn.items(collections.size, { index -> "c-" + collections[index].long("id") }) { index -> val row = collections[index]; HistoryRow(row.text("number"), row.text("date"), money(row.text("amount"), row.text("currencyCode"))) { openDocument(DocumentKind.Collection, row.long("id")) } }
                if (!customerDetailSummary.array("returns").isEmpty()) {
                    lazyColumn.item(content = ComposableSingletonsMainActivity.customerReturnsTitle);
                }
                val returns = customerDetailSummary.array("returns")
                // Returns open as DocumentKind.SalesReturn, keyed with the "r-" prefix.
                lazyColumn.items(returns.size, { index -> "r-" + returns[index].long("id") }) { index -> val row = returns[index]; HistoryRow(row.text("number"), row.text("date"), money(row.text("total"), row.text("currencyCode"))) { openDocument(DocumentKind.SalesReturn, row.long("id")) } }
            }
    }
}
