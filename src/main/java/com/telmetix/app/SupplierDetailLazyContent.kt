/*
 * Contributes the supplier detail screen's rows to a LazyColumn from shared Compose state.
 * Loading, error and summary are checked independently, so a spinner, an error banner and the
 * loaded detail can appear together. When a summary JsonObject is present, its "supplier" object
 * feeds the header card, actions, contact and info rows. Its "invoices", "payments" and "returns"
 * arrays become item lists. Permissions gate the payment-related actions, and the callbacks passed
 * in are forwarded to the child builders.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import com.telmetix.design.KobiTextButton
import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

/**
 * Acts as a LazyListScope extension lambda. It holds the states and callbacks it reads each time
 * the list content is rebuilt.
 */
internal class SupplierDetailLazyContent(
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val refresh: MutableState<Int>,
    private val summary: MutableState<JsonObject?>,
    private val permissions: Set<String>,
    private val createDocument: (Long, Boolean) -> Unit,
    private val id: Long,
    private val creatingPayment: MutableState<Boolean>,
    private val voucherHistory: MutableState<Boolean>,
    private val voucher: MutableState<Boolean>,
    private val context: Context,
    private val openDocument: (String, String) -> Unit,
    private val openPayments: () -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        with(lazyColumn) {
            if (loading.value) item(content = ComposableSingletonsMainActivity.supplierLoading)
            // The retry button increments the shared refresh counter (for example 2 to 3), so
            // anything observing that state sees a new value.
            error.value?.let { value ->
                val state = refresh
                item { ErrorBanner(value) }
                item { KobiTextButton({ state.value++ }) { Text("Tekrar dene") } }
            }
            // Nothing below is emitted while the summary is null, even when loading and error are
            // both clear.
            summary.value?.let { value ->
                val permissionSet = permissions
                val createDocumentAction = createDocument
                val supplierId = id
                val creatingPaymentState = creatingPayment
                val voucherHistoryState = voucherHistory
                val voucherState = voucher
                val context = context
                val openDocumentAction = openDocument
                val openPaymentsAction = openPayments
                val supplier = value.getAsJsonObject("supplier")
                item { CustomerDetailCard(supplier, emptyList(), supplierId) }
                // The action row receives the creating-payment state so its builder can read or
                // set it.
                val actionsContent = SupplierDetailActionRow(permissionSet, creatingPaymentState, supplierId, createDocumentAction)
                actionsContent(this)
                // Voucher history needs only the view permission.
                if (permissionSet.contains("Finance.Payments.View")) SupplierDetailVoucherHistoryButton(voucherHistoryState)(this)
                // The voucher button requires both create permissions; holding just one of them
                // hides it.
                if (permissionSet.contains("Finance.Payments.Create") && permissionSet.contains("Purchasing.Payments.Create")) SupplierDetailVoucherButton(voucherState)(this)
                // Contact actions appear when at least one of phone, email or address is
                // non-blank, e.g. an email with no phone is enough.
                if (supplier.text("phone").isNotBlank() || supplier.text("email").isNotBlank() || supplier.text("address").isNotBlank()) SupplierDetailContactActions(context, supplier)(this)
                // Balance title and metric are shown only when "canViewCredit" is true, and a
                // missing flag counts as false.
                if (value.bool("canViewCredit", false)) {
                    item(content = ComposableSingletonsMainActivity.supplierBalanceTitle)
                    SupplierDetailBalanceMetric(value)(this)
                }
                item(content = ComposableSingletonsMainActivity.supplierInfoTitle)
                // These five info rows are added unconditionally, whatever fields the supplier
                // object has.
                item { SupplierTypeRow7(supplier)(this) }
                item { SupplierTaxRow8(supplier)(this) }
                item { SupplierPhoneRow9(supplier)(this) }
                item { EmailRow(supplier)(this) }
                item { AddressRow(supplier)(this) }
                // The section header is skipped for an empty array; items with size 0 emits no
                // rows either.
                if (value.array("invoices").isNotEmpty()) item(content = ComposableSingletonsMainActivity.supplierInvoicesTitle)
                val invoices = value.array("invoices")
                // This key lambda is null, so the let yields null and items falls back to
                // index-based keys. The same holds for payments and returns.
                val invoicePaymentLambda: ((Any?) -> Any?)? = null
                val supplierInvoiceContentType = SupplierItemNullKey1
                val documentAction = openDocumentAction
                items(invoices.size, invoicePaymentLambda?.let { key -> { index: Int -> SupplierItemKey2(key, invoices)(index) ?: index } }, SupplierItemContentType3(supplierInvoiceContentType, invoices)) { index -> SupplierInvoiceItem4(invoices, documentAction)(this, index) }
                if (value.array("payments").isNotEmpty()) item(content = ComposableSingletonsMainActivity.supplierPaymentsTitle)
                val payments = value.array("payments")
                val paymentPaymentLambda: ((Any?) -> Any?)? = null
                val supplierPaymentContentType = SupplierItemNullKey5
                // Payment rows receive openPayments rather than the document opener that invoice
                // and return rows use.
                items(payments.size, paymentPaymentLambda?.let { key -> { index: Int -> SupplierItemKey6(key, payments)(index) ?: index } }, SupplierItemContentType7(supplierPaymentContentType, payments)) { index -> SupplierPaymentItem8(payments, openPaymentsAction)(this, index) }
                if (value.array("returns").isNotEmpty()) item(content = ComposableSingletonsMainActivity.supplierReturnsTitle)
                val returns = value.array("returns")
                val returnPaymentLambda: ((Any?) -> Any?)? = null
                val supplierReturnContentType = SupplierItemNullKey9
                items(returns.size, returnPaymentLambda?.let { key -> { index: Int -> SupplierItemKey10(key, returns)(index) ?: index } }, SupplierItemContentType11(supplierReturnContentType, returns)) { index -> SupplierInvoiceItem12(returns, documentAction)(this, index) }
            }
        }
    }
}
