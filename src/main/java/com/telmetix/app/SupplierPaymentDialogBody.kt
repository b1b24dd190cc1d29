/*
 * Renders the create-or-edit form for a supplier payment and writes every selection and keystroke
 * straight into state holders owned by the caller. The button only sets the saving flag to true.
 * Whatever observes that flag must do the save and reset it, and the button stays disabled while
 * the flag is set.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import com.telmetix.app.data.OptionItem
import com.telmetix.design.KobiButton

@Composable
internal fun SupplierPaymentDialogBody(
    existing: JsonObject?,
    error: MutableState<String?>,
    suppliers: MutableState<List<OptionItem>>,
    supplier: MutableState<Long>,
    registers: MutableState<List<OptionItem>>,
    register: MutableState<Long>,
    currency: MutableState<String>,
    amount: MutableState<String>,
    rate: MutableState<String>,
    note: MutableState<String>,
    saving: MutableState<Boolean>,
) {
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(if (existing == null) "Yeni Tedarikçi Ödemesi" else "Tedarikçi Ödemesini Düzenle", fontSize = 21.sp, fontWeight = FontWeight.Black)
        // The banner appears only while the error holder is non-null.
        error.value?.let { ErrorBanner(it) }
        // Both pickers write the chosen id back, and the button requires each id to be above zero.
        OptionPicker("Tedarikçi", suppliers.value, supplier.value, { supplier.value = it })
        OptionPicker("Kasa", registers.value, register.value, { register.value = it })
        // Currency is stored as a string but picked by code: USD shows as 2, EUR as 3, and any
        // other string as 1 (TRY). A pick maps back the same way.
        SimplePicker("Para birimi", listOf(1 to "TRY", 2 to "USD", 3 to "EUR"), when(currency.value) { "USD" -> 2; "EUR" -> 3; else -> 1 }, { currency.value = when(it) { 2 -> "USD"; 3 -> "EUR"; else -> "TRY" } })
        OutlinedTextField(amount.value, { amount.value = it }, label = { Text("Tutar") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
        // The rate field is hidden for TRY, but any rate already typed stays in state.
        if (currency.value != "TRY") OutlinedTextField(rate.value, { rate.value = it }, label = { Text("Döviz kuru") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
        OutlinedTextField(note.value, { note.value = it }, label = { Text("Açıklama") })
        // Enabled only when both ids are positive, the amount is above zero by decimal(), the rate
        // is above zero unless the currency is TRY, and no save is pending. For example, USD with
        // a rate of 0 stays disabled.
        KobiButton({ saving.value = true }, Modifier.fillMaxWidth(), enabled = supplier.value > 0 && register.value > 0 && (amount.value.decimal() > 0) && (currency.value == "TRY" || rate.value.decimal() > 0) && !saving.value) { SupplierPaymentButtonContent(existing) }
    }
}

@Composable
private fun SupplierPaymentButtonContent(existing: JsonObject?) {
    Text(if (existing == null) "Tedarikçi Ödemesi Al" else "Değişiklikleri Kaydet")
}
