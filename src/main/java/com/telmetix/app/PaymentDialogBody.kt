/*
 * Builds the payment dialog form as a composable function object that keeps all of its form state
 * in `MutableState` holders owned by the caller. Typing and picking write straight into those
 * holders, so the caller reads the current form values from the same objects it passed in. The
 * save and reverse buttons only set the `saving` and `reversing` flags, so the caller must watch
 * those flags and do the actual work. A null `existing` means a new payment is being entered; a
 * non-null one shows a stored payment with reverse and print options.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject
import com.telmetix.app.data.OptionItem
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton

internal class PaymentDialogBody(
    private val existing: JsonObject?,
    private val editable: Boolean,
    private val canReverse: Boolean,
    private val error: MutableState<String?>,
    private val registers: MutableState<List<OptionItem>>,
    private val register: MutableState<Long>,
    private val type: MutableState<Int>,
    private val personnel: MutableState<List<OptionItem>>,
    private val person: MutableState<Long>,
    private val payee: MutableState<String>,
    private val amount: MutableState<String>,
    private val description: MutableState<String>,
    private val saving: MutableState<Boolean>,
    private val reversing: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The title depends only on whether `existing` is null.
            Text(if (existing == null) "Yeni Ödeme" else "Ödeme Detayı", fontSize = 22.sp, fontWeight = FontWeight.Black)
            error.value?.let { ErrorBanner(it) }
            // Pickers ignore selections while the payment is read-only
            OptionPicker("Kasa", registers.value, register.value) { if (editable) register.value = it }
            // Type codes run from 1 to 6, and `type.value` is compared against these ids, so code
            // 2 drives the personnel branch below.
            SimplePicker(
                "Ödeme türü",
                listOf(1 to "Genel gider", 2 to "Personel", 3 to "Vergi", 4 to "Kira", 5 to "Fatura", 6 to "Diğer"),
                type.value,
            ) { if (editable) type.value = it }
            // Type 2 (personnel) picks a staff member instead of a free-text payee
            if (type.value == 2) OptionPicker("Personel", personnel.value, person.value) { if (editable) person.value = it }
            else OutlinedTextField(value = payee.value, onValueChange = { payee.value = it }, enabled = editable, label = { Text("Alıcı") })

            // The amount is kept as raw text and only parsed by `decimal` for the save check. The
            // decimal keyboard is just an input hint, so the text can still hold anything.
            OutlinedTextField(
                value = amount.value,
                onValueChange = { amount.value = it },
                enabled = editable,
                label = { Text("Tutar") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            )
            OutlinedTextField(value = description.value, onValueChange = { description.value = it }, enabled = editable, label = { Text("Açıklama") })
            // The operands of `||` are `&&` pairs, so this accepts either a non-personnel type
            // with a non-blank payee or type 2 with a person above 0. For example, register 3,
            // amount "12.5", type 4 and payee "X" enable the button, while type 2 with person 0
            // stays disabled even if a payee is filled in. The button also stays disabled while
            // `saving` is true, until the caller resets it.
            if (editable) KobiButton(
                onClick = { saving.value = true },
                enabled = register.value > 0 && decimal(amount.value) > 0 &&
                        (type.value != 2 && payee.value.isNotBlank() || type.value == 2 && person.value > 0) && !saving.value,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(if (existing == null) "Ödemeyi Kaydet" else "Değişiklikleri Kaydet") }
            // Reversal is offered only for a stored payment when `canReverse` is set. A missing
            // `isReversed` field defaults to false, so the payment is treated as not yet reversed.
            if (existing != null && canReverse && !bool(existing, "isReversed", false)) KobiOutlinedButton(
                onClick = { reversing.value = true },
                enabled = !reversing.value,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Ödemeyi ters kayda al") }
            // A stored payment's receipt goes to the system print dialog.
            if (existing != null) {
                // Holds print errors locally to this dialog; a non-empty message shows a banner
                // above the print button.
                val printError = remember { mutableStateOf("") }
                if (printError.value.isNotEmpty()) ErrorBanner(printError.value)
                // The receipt is rebuilt from `existing` on each recomposition and handed to
                // `PrintAction` together with the error holder.
                KobiOutlinedButton(onClick = PrintAction(LocalContext.current, paymentReceipt(existing), printError), modifier = Modifier.fillMaxWidth()) { Text("Makbuzu yazdır") }
            }
        }
    }
}
