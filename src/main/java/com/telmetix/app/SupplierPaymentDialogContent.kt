/*
 * Lays out the form for a new supplier payment and reads and writes every field through state
 * holders owned by the caller. An error message, when present, shows above the register, currency,
 * amount, rate and note inputs. The save button only sets the saving flag. Whatever observes that
 * flag does the actual saving, and while it is set the button stays disabled.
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
import com.telmetix.app.data.OptionItem
import com.telmetix.design.KobiButton

@Composable
private fun SupplierPaymentDialogContent(
    error: MutableState<String?>,
    registers: MutableState<List<OptionItem>>,
    register: MutableState<Long>,
    currency: MutableState<String>,
    amount: MutableState<String>,
    rate: MutableState<String>,
    note: MutableState<String>,
    saving: MutableState<Boolean>,
) {
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Yeni Tedarikçi Ödemesi", fontWeight = FontWeight.Black, fontSize = 21.sp)
        error.value?.let { ErrorBanner(it) }
        OptionPicker("Kasa", registers.value, register.value, { value -> register.value = value })
        // Currencies other than USD or EUR show as key 1. A picked key missing from this list
        // falls back to TRY, so picking always stores one of the three codes.
        val list = listOf(1 to "TRY", 2 to "USD", 3 to "EUR")
        // Picker works on the numeric key of the currency list above
        SimplePicker("Para birimi", list, when (currency.value) {
            "USD" -> 2
            "EUR" -> 3
            else -> 1
        }, { value -> currency.value = list.toMap()[value] ?: "TRY" })
        OutlinedTextField(amount.value, { value -> amount.value = value }, label = { Text("Tutar") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
        // The rate field shows only for non-TRY currencies. Switching back to TRY hides the field
        // but keeps its last value in rate.
        if (currency.value != "TRY") OutlinedTextField(rate.value, { value -> rate.value = value }, label = { Text("Kur") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
        OutlinedTextField(note.value, { value -> note.value = value }, label = { Text("Açıklama") })
        // Enabled only when a register id above zero is chosen, decimal() of both amount and rate
        // is above zero, and no save is underway. The rate condition is checked even while the
        // rate field is hidden.
        KobiButton({
                saving.value = true
            }, Modifier.fillMaxWidth(), enabled = register.value > 0 && decimal(amount.value) > 0 && decimal(rate.value) > 0 && !saving.value) { Text("Kaydet") }
    }
}
