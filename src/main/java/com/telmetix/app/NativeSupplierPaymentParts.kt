/*
 * Holds the supplier payment screens' shared blocks: a loading/error block, titled detail cards
 * with label/value lines, clipped info text and the payment form dialog. The dialog loads supplier
 * and register choices once when it opens. It keeps every form field as its own state and leaves
 * the inputs to SupplierPaymentDialogBody. The body starts a save by setting saving to true; the
 * save effect then sends a create or an update, closes through saved on success, and always resets
 * saving.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.OptionItem
import com.telmetix.app.data.s
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import java.util.UUID
import java.util.concurrent.CancellationException

/** Loading bar while nothing is shown, or the error with a retry. */
@Composable
internal fun NativeStateBlock(loading: Boolean, error: String?, retry: () -> Unit) {
    // An error takes precedence over loading; with neither, nothing is drawn.
    if (error != null) {
        Column {
            Text(error, color = MaterialTheme.colorScheme.error)
            TextButton(onClick = retry) { Text("Tekrar dene") }
        }
    } else if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
}

@Composable
internal fun DetailSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

@Composable
internal fun DetailLine(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // A blank value shows "-" so the row keeps its right-hand side.
        Text(value.ifBlank { "-" })
    }
}

/**
 * Long text is cut to two lines with an ellipsis.
 */
@Composable
internal fun SafeInfoText(text: String) = Text(text, maxLines = 2, overflow = TextOverflow.Ellipsis)

/**
 * The supplier payment form in a dialog: new when supplierPayment is null, else its edit. The body
 * sets saving on its button; the save runs then and clears it.
 */
@Composable
internal fun SupplierPaymentDialog(dismiss: () -> Unit, saved: () -> Unit, supplierPayment: JsonObject? = null) {
    val error = remember { mutableStateOf<String?>(null) }
    val suppliers = remember { mutableStateOf<List<OptionItem>>(emptyList()) }
    // 0L stands for no supplier chosen on a new payment; an edit starts from the payment's
    // supplierId.
    val supplier = remember { mutableStateOf(supplierPayment?.sId("supplierId") ?: 0L) }
    val registers = remember { mutableStateOf<List<OptionItem>>(emptyList()) }
    val register = remember { mutableStateOf(supplierPayment?.sId("financialAccountId") ?: 0L) }
    // A missing or blank currency falls back to TRY; likewise the rate below falls back to "1".
    val currency = remember { mutableStateOf(supplierPayment?.s("currency")?.ifBlank { null } ?: "TRY") }
    val amount = remember { mutableStateOf(supplierPayment?.s("amount").orEmpty()) }
    val rate = remember { mutableStateOf(supplierPayment?.s("exchangeRate")?.ifBlank { null } ?: "1") }
    val note = remember { mutableStateOf(supplierPayment?.s("notes").orEmpty()) }
    val saving = remember { mutableStateOf(false) }
    // Generated once per dialog and sent with every create or update attempt, so retries from the
    // same dialog carry the same key.
    val key = remember { UUID.randomUUID().toString() }
    // Runs once when the dialog opens. It passes the edited payment's id, or null for a new one,
    // to fetch that form's options.
    LaunchedEffect(Unit) {
        try {
            val options = ApiProvider.api.supplierPaymentOptions(supplierPayment?.sId("id"))
            // Each option row becomes an OptionItem of its id and name.
            suppliers.value = options.sRows("suppliers").map { OptionItem(it.sId("id"), it.s("name")) }
            registers.value = options.sRows("registers").map { OptionItem(it.sId("id"), it.s("name")) }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            error.value = userMessage(exception, "Ödeme seçenekleri yüklenemedi.")
        }
    }
    // Keyed on saving, so it runs on each change. The false runs return at once, including the
    // first composition and the reset in finally.
    LaunchedEffect(saving.value) {
        if (!saving.value) return@LaunchedEffect
        try {
            // Comma decimals are accepted: "12,50" becomes 12.50. A value like "1.234,50" becomes
            // "1.234.50", which toBigDecimal rejects; the catch below turns that into the error
            // text.
            val request = mapOf(
                "supplierId" to supplier.value,
                "financialAccountId" to register.value,
                "currency" to currency.value,
                "amount" to amount.value.trim().replace(',', '.').toBigDecimal(),
                "exchangeRate" to if (currency.value == "TRY") java.math.BigDecimal.ONE else rate.value.trim().replace(',', '.').toBigDecimal(),
                "notes" to note.value,
            )
            // With no payment this creates one; otherwise it updates the payment by its id, both
            // under the dialog's key.
            if (supplierPayment == null) ApiProvider.api.createSupplierPayment(key, request)
            else ApiProvider.api.updateSupplierPayment(supplierPayment.sId("id"), key, request)
            // Reached only when the request returned without throwing.
            saved()
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            error.value = userMessage(exception, "Tedarikçi ödemesi kaydedilemedi.")
        } finally {
            // Resetting saving lets the button start another attempt.
            saving.value = false
        }
    }
    // Outside taps and back are ignored while a save is running.
    Dialog(onDismissRequest = { if (!saving.value) dismiss() }) {
        Card { SupplierPaymentDialogBody(supplierPayment, error, suppliers, supplier, registers, register, currency, amount, rate, note, saving) }
    }
}
