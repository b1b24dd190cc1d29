package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

/**
 * Builds the supplier detail list: a loading row, an error with retry, then the summary sections.
 */
private class SupplierDetailLazyContent(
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
    private val openDocument: (Long, Boolean) -> Unit,
    private val openPayments: () -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        with(lazyColumn) {
            // Loading, error and summary are checked separately, so more than one block can show
            // at once.
            if (loading.value) item { PremiumLoading() }
            error.value?.let { value ->
                val state = refresh
                item(content = SupplierDetailErrorContent(value))
                // Retry gets the refresh counter state itself, not its current value.
                item(content = SupplierDetailRetryContent(state))
            }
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
                // Header, contact and numbered sections all read from this nested supplier object.
                val supplier = value.getAsJsonObject("supplier")
                item(content = SupplierHeaderContent(supplier))
                val actionsContent = SupplierActionsContent(permissionSet, createDocumentAction, supplierId, creatingPaymentState)
                item(content = actionsContent)
                // History row shows only with Finance.Payments.View.
                if (permissionSet.contains("Finance.Payments.View")) item(content = SupplierHistoryContent(voucherHistoryState))
                // Voucher row needs both create permissions; either one alone hides it.
                if (permissionSet.contains("Finance.Payments.Create") && permissionSet.contains("Purchasing.Payments.Create")) item(content = SupplierVoucherContent(voucherState))
                // Contact section appears only if phone, email or address is non-blank.
                if (supplier.text("phone").isNotBlank() || supplier.text("email").isNotBlank() || supplier.text("address").isNotBlank()) item(content = SupplierContactContent(context, supplier))
                // Heading and credit block show only when canViewCredit is true; a missing flag
                // hides them.
                if (value.bool("canViewCredit", false)) {
                    item { SectionLabel("RİSK VE LİMİT") }
                    item(content = SupplierCreditContent(value))
                }
                item { SectionLabel("TEDARİKÇİ BİLGİLERİ") }
                item(content = SupplierSection7Content(supplier))
                item(content = SupplierSection8Content(supplier))
                item(content = SupplierSection9Content(supplier))
                item(content = SupplierSection10Content(supplier))
                item(content = SupplierSection11Content(supplier))
                // Heading is added only for a non-empty list; items with size 0 adds no rows.
                if (value.array("invoices").isNotEmpty()) item { SectionLabel("FATURALAR") }
                val invoices = value.array("invoices")
                val invoicePaymentLambda = SupplierInvoiceKey
                val supplierInvoiceContentType = SupplierInvoiceContentType
                val documentAction = openDocumentAction
                // A key factory is built only when SupplierInvoiceKey is non-null; otherwise rows
                // are keyed by position.
                items(invoices.size, invoicePaymentLambda?.let { SupplierInvoiceKeyFactory(it, invoices) }, SupplierInvoiceContentTypeFactory(supplierInvoiceContentType, invoices), SupplierInvoiceItemContent(invoices, documentAction))
                if (value.array("payments").isNotEmpty()) item { SectionLabel("ÖDEMELER") }
                val payments = value.array("payments")
                val paymentPaymentLambda = SupplierPaymentKey
                val supplierPaymentContentType = SupplierPaymentContentType
                // Payment rows open the payments list, not a single document.
                items(payments.size, paymentPaymentLambda?.let { SupplierPaymentKeyFactory(it, payments) }, SupplierPaymentContentTypeFactory(supplierPaymentContentType, payments), SupplierPaymentItemContent(payments, openPaymentsAction))
                if (value.array("returns").isNotEmpty()) item { SectionLabel("İADELER") }
                val returns = value.array("returns")
                val returnPaymentLambda = SupplierReturnKey
                val supplierReturnContentType = SupplierReturnContentType
                // Return rows reuse the same document action as invoices.
                items(returns.size, returnPaymentLambda?.let { SupplierReturnKeyFactory(it, returns) }, SupplierReturnContentTypeFactory(supplierReturnContentType, returns), SupplierReturnItemContent(returns, documentAction))
            }
        }
    }
}
