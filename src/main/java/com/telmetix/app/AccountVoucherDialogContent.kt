/*
 * Renders the form for a new party voucher, or for correcting an existing one through a reverse
 * entry. All form values live in MutableState objects owned by the caller, so this composable only
 * reads and writes them. A spinner shows while neither options data nor an error is present. The
 * save click does no network work itself: it builds a pending request once, made of a random key
 * and a body map, and sets saving to true. While a request is pending, the inputs are hidden and
 * the button offers to retry the same request.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import com.telmetix.app.data.OptionItem
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import java.math.BigDecimal
import java.util.UUID

/**
 * existing is null for a new voucher and holds the voucher being corrected otherwise; parsed and
 * validDates come from the caller already checked, and this code only reads them.
 */
@Composable
internal fun AccountVoucherDialogContent(
    existing: JsonObject?,
    close: () -> Unit,
    error: MutableState<String?>,
    data: MutableState<JsonObject?>,
    partyType: Int,
    parsed: BigDecimal?,
    validDates: Boolean,
    pending: MutableState<Pair<String, Map<String, Any>>?>,
    reason: MutableState<String>,
    type: MutableState<Int>,
    register: MutableState<Long>,
    date: MutableState<String>,
    amount: MutableState<String>,
    hasDue: MutableState<Boolean>,
    due: MutableState<String>,
    note: MutableState<String>,
    partyId: Long,
    saving: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            if (existing == null) "Cari Dekontu" else "Dekontu Düzelt",
            fontSize = 21.sp,
            fontWeight = FontWeight.Black,
        )
        error.value?.let { ErrorBanner(it) }
        // The spinner shows only while nothing has loaded and no error is shown, so a failed load
        // shows the banner without a spinner.
        if (data.value == null && error.value == null) CircularProgressIndicator()
        data.value?.let { options ->
            Text(options.text("name"), fontWeight = FontWeight.Bold)
            // The inputs are hidden once a request is pending, so the values on screen cannot
            // drift from the body already stored for retry.
            if (pending.value == null) {
                // The reversal reason is asked for only when correcting, and the save button stays
                // disabled until it is non-blank.
                if (existing != null) {
                    OutlinedTextField(
                        value = reason.value,
                        onValueChange = { reason.value = it },
                        label = { Text("Ters kayıt sebebi") },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                SimplePicker(
                    "Dekont türü",
                    listOf(1 to "Borç dekontu", 2 to "Alacak dekontu"),
                    type.value,
                    { type.value = it },
                )
                // The prepended item has id 0, meaning no cash movement; with 0 selected,
                // financeAccountId is left out of the body and the note field is hidden.
                OptionPicker(
                    "Kasa (isteğe bağlı)",
                    listOf(OptionItem(0, "Kasa hareketi oluşturma")) + options.array("registers").map {
                        OptionItem(it.long("id"), it.text("name"))
                    },
                    register.value,
                    { register.value = it },
                )
                Text("Dekont tarihi", fontWeight = FontWeight.Bold)
                DateField(date.value) { date.value = it }
                OutlinedTextField(
                    value = amount.value,
                    onValueChange = { amount.value = it },
                    label = { Text("Tutar (₺) *") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
                // Turning the due date on seeds it with the voucher date, so the two dates start
                // out equal.
                ToggleRow("Vade tarihi ekle", hasDue.value, onCheckedChange = { hasDue.value = it; if (it) due.value = date.value })
                if (hasDue.value) {
                    // remember keeps one listener instance across recompositions instead of
                    // building a new one each time.
                    val onDueChange = remember { AccountVoucherDueListener(due) }
                    DateField(due.value) { onDueChange(it) }
                }
                if (register.value != 0L) {
                    OutlinedTextField(
                        value = note.value,
                        onValueChange = remember { AccountVoucherNoteListener(note) },
                        label = { Text("Açıklama") },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            // For an existing voucher, the text first names the old amount that the reverse entry
            // closes, then describes the effect of the new voucher.
            val existingEffect = if (existing == null) {
                ""
            } else {
                "Eski ${money(existing.text("amountTry"), "TRY")} dekont ters kayıtla kapatılır. Yeni dekont: "
            }
            Text(
                "$existingEffect${voucherEffect(partyType, type.value, register.value != 0L)}",
                color = Muted,
            )
            if (pending.value != null) {
                Text("Kaydedilecek tutar: ${amount.value} TL. Tekrar denemede aynı istek korunur.")
            }
            KobiButton(
                onClick = {
                    // A pending request is kept as is, so a retry sends the same key and body.
                    if (pending.value == null) {
                        // Example: partyType 1, type 2, register 0, no due date and a blank note
                        // give a body with only partyType, partyId, type, voucherDate and
                        // amountTry.
                        pending.value = UUID.randomUUID().toString() to buildMap {
                            put("partyType", partyType)
                            put("partyId", partyId)
                            put("type", type.value)
                            if (register.value != 0L) put("financeAccountId", register.value)
                            put("voucherDate", date.value)
                            // parsed is non-null whenever the button can be clicked, because the
                            // enabled check requires it.
                            if (parsed != null) put("amountTry", parsed)
                            if (hasDue.value) put("dueDate", due.value)
                            if (note.value.isNotBlank()) put("notes", note.value)
                            if (existing != null) {
                                put("originalVoucherId", existing.long("id"))
                                put("reason", reason.value)
                            }
                        }
                    }
                    error.value = null
                    saving.value = true
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !saving.value &&
                    parsed != null &&
                    parsed.signum() > 0 &&
                    validDates &&
                    (existing == null || reason.value.isNotBlank()),
            ) {
                // saving is checked first, so the in-progress label wins over the retry label.
                Text(
                    when {
                        saving.value -> "Kaydediliyor..."
                        pending.value != null -> "Aynı isteği tekrar dene"
                        existing != null -> "Dekontu Düzelt"
                        else -> "Dekontu Kaydet"
                    },
                )
            }
        }
        // Cancel is disabled while saving, so the dialog stays open until the save finishes.
        KobiOutlinedButton(onClick = close, modifier = Modifier.fillMaxWidth(), enabled = !saving.value) {
            Text("Vazgeç")
        }
    }
}
