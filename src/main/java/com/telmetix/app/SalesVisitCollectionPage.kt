/*
 * Records a customer payment during a sales visit and shows the current balance, derived from the
 * visit data, pending commands and customer. The amount, note, payment type, error and dialog flag
 * live in remembered state. Save only opens a confirmation dialog. Its confirm button builds
 * SalesVisitCollectionSaveAction with the parsed amount and the shared state holders, then runs
 * it.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.SalesVisitPresentation
import com.telmetix.app.data.sText
import com.telmetix.design.KobiButton
import java.math.BigDecimal

// Collection page of a sales visit: the payment type, amount and note fields,
// the save button and the confirm dialog.
@Composable
fun SalesVisitCollectionPage(
    customer: JsonObject,
    data: JsonObject,
    commands: List<JsonObject>,
    permissions: Set<String>,
    back: () -> Unit,
    changed: () -> Unit,
) {
    // Starts at 1, the first choice's key; SalesChoice reports the picked key as a string, which
    // is converted back to an int.
    val type = remember { mutableIntStateOf(1) }
    val amount = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    // Null hides the error text; the holder is passed to the save action, and a non-null value is
    // shown in the theme's error colour.
    val error = remember { mutableStateOf<String?>(null) }
    val confirm = remember { mutableStateOf(false) }
    // Re-parsed from the raw text on every recomposition; a null result counts as zero everywhere
    // below.
    val amountValue = SalesVisitPresentation.number(amount.value, 2)
    SalesFieldPage("Tahsilat", back) {
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), Arrangement.spacedBy(12.dp), Alignment.Start) {
            Text(customer.sText("customerName"))
            SalesSummary("Güncel bakiye", SalesVisitPresentation.balance(data, commands, customer).sfMoney())
            SalesChoice("Ödeme tipi", type.intValue.toString(), listOf("1" to "Nakit", "2" to "Kredi kartı")) { type.intValue = it.toInt() }
            OutlinedTextField(amount.value, { amount.value = it }, label = { Text("Tutar") }, modifier = Modifier.testTag("sales.visit.collection.amount"), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
            OutlinedTextField(note.value, { note.value = it }, label = { Text("Not") })
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // An amount that parses to zero or less, or a note of 1001 or more characters,
            // disables saving; exactly 1000 characters is allowed.
            KobiButton({ confirm.value = true }, enabled = (amountValue ?: BigDecimal.ZERO) > BigDecimal.ZERO && note.value.length <= 1000, modifier = Modifier.testTag("sales.visit.collection.save")) { Text("Kaydet") }
        }
    }
    // Dismissing the dialog or tapping "Vazgeç" clears the flag.
    if (confirm.value) AppAlertDialog(
        { confirm.value = false },
        { AppDecisionButton(true, {
            // The trailing () runs the newly built action at once.
            SalesVisitCollectionSaveAction(customer, permissions, back, changed, confirm, amountValue ?: BigDecimal.ZERO, type, note, error)()
        }) { Text("Kaydet") } },
        dismissButton = { AppDecisionButton(false, { confirm.value = false }) { Text("Vazgeç") } },
        text = { Text("${(amountValue ?: BigDecimal.ZERO).sfMoney()} tahsilat kaydedilsin mi?") },
    )
}
