/*
 * Draws the form for either a cash-register end-of-day closing or a transfer between registers,
 * chosen by isClosing. Every value it shows or edits lives in MutableState objects owned by the
 * caller. Each recomposition re-reads those states, and edits flow back through small handler
 * objects. A stored pending request locks the form: the pickers become plain text, the fields are
 * disabled and the main button offers to resend. The amounts are parsed from text on each
 * recomposition, checked, and handed with the shared states to a CashOperationSubmit that is
 * passed to the main button.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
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

/**
 * Holds no state of its own, so the form's contents depend only on the state objects the caller
 * passes in.
 */
internal class CashOperationDialogContent(
    private val isClosing: Boolean,
    private val date: String,
    private val initialSource: Long?,
    private val active: List<JsonObject>,
    private val sourceRow: JsonObject?,
    private val currency: String,
    private val targets: List<JsonObject>,
    private val close: () -> Unit,
    private val errorState: MutableState<String?>,
    private val pendingState: MutableState<Pair<String, Map<String, Any?>>?>,
    private val sourceState: MutableState<Long>,
    private val targetState: MutableState<Long>,
    private val amountState: MutableState<String>,
    private val retainedState: MutableState<String>,
    private val noteState: MutableState<String>,
    private val savingState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                if (isClosing) "Kasa Gün Sonu" else "Kasalar Arası Transfer",
                fontSize = 21.sp,
                fontWeight = FontWeight.Black
            )
            Text(
                "İşlem tarihi: $date",
                color = Muted
            )
            // Read once into a local so the null check and the banner see the same value.
            val error = errorState.value
            if (error != null) {
                ErrorBanner(error)
            }
            // The source can be picked only when the caller gave no initial source and no request
            // is pending. Otherwise it is fixed and named from sourceRow, and a null sourceRow
            // shows an empty name.
            if (initialSource == null && pendingState.value == null) {
                val sourceOptions = active.map { row ->
                    OptionItem(
                        long(row, "id"),
                        "${text(row, "name")} · ${text(row, "currencyCode")}"
                    )
                }
                // remember without keys keeps one handler instance across recompositions, bound to
                // the sourceState seen on first composition.
                val onSourceChange = remember { SourceChangeHandler(sourceState) }
                OptionPicker(
                    "Kaynak kasa",
                    sourceOptions,
                    sourceState.value,
                    onSourceChange
                )
            } else {
                Text(
                    "Kaynak: ${sourceRow?.let { text(it, "name") } ?: ""} · $currency",
                    fontWeight = FontWeight.Bold
                )
            }
            // With a pending request the target is frozen too. Its name is looked up by id in
            // targets, and an id that is no longer listed shows an empty name.
            if (pendingState.value != null) {
                val targetName = targets
                    .firstOrNull { row -> long(row, "id") == targetState.value }
                    ?.let { text(it, "name") } ?: ""
                Text("Hedef: $targetName")
            } else {
                val targetLabel = if (isClosing) "Teslim kasası" else "Hedef kasa"
                val targetOptions = targets.map { row ->
                    OptionItem(
                        long(row, "id"),
                        text(row, "name")
                    )
                }
                val onTargetChange = remember { TargetChangeHandler(targetState) }
                OptionPicker(
                    targetLabel,
                    targetOptions,
                    targetState.value,
                    onTargetChange
                )
            }
            // An empty target list also makes valid false, since targets.any then finds no match.
            if (targets.isEmpty()) {
                ValidationHint("Aynı para biriminde başka aktif kasa bulunmuyor.")
            }
            val onAmountChange = remember { AmountChangeHandler(amountState) }
            // The fourth argument is enabled, so the field is read-only while a request is pending
            // and a resend carries the same amount.
            OutlinedTextField(
                amountState.value,
                onAmountChange,
                Modifier.fillMaxWidth(),
                pendingState.value == null,
                label = {
                    Text(if (isClosing) "Sayılan tutar ($currency)" else "Transfer tutarı ($currency)")
                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
            )
            // Only a closing asks how much stays in the register. For a transfer, retainedState is
            // still parsed below but the check ignores it.
            if (isClosing) {
                val onRetainedChange = remember { RetainedChangeHandler(retainedState) }
                OutlinedTextField(
                    retainedState.value,
                    onRetainedChange,
                    Modifier.fillMaxWidth(),
                    pendingState.value == null,
                    label = {
                        Text("Onaylanan net (elde bırakılacak $currency)")
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
            }
            val onNoteChange = remember { NoteChangeHandler(noteState) }
            OutlinedTextField(
                noteState.value,
                onNoteChange,
                Modifier.fillMaxWidth(),
                pendingState.value == null,
                label = { Text("Not") }
            )
            // Both are re-parsed from text on each recomposition. An unparsable amount always
            // fails the check below, and an unparsable retained value fails it only when closing.
            val amount = parseCashAmount(amountState.value)
            val retained = parseCashAmount(retainedState.value)
            // A closing needs 0 <= retained <= counted amount; a transfer needs a positive amount.
            val valid = sourceRow != null &&
                targets.any { row -> long(row, "id") == targetState.value } &&
                amount != null &&
                if (isClosing) {
                    // Example: a count of 500 with 200 retained passes, while 600 retained fails.
                    // A count of 0 with 0 retained passes here, yet a transfer of 0 fails the
                    // positive check.
                    amount.signum() >= 0 && retained != null && retained.signum() >= 0 && retained <= amount
                } else {
                    amount.signum() > 0
                }

            // Built anew on each recomposition so it carries the amounts just parsed along with
            // the shared states it works on.
            val submit = CashOperationSubmit(
                isClosing,
                date,
                amount,
                retained,
                pendingState,
                sourceState,
                targetState,
                noteState,
                errorState,
                savingState
            )
            KobiButton(
                submit,
                Modifier.fillMaxWidth(),
                valid && !savingState.value
            ) {
                Text(
                    when {
                        // Saving is checked before pending, so a resend in progress shows the
                        // saving text rather than the retry text.
                        savingState.value -> "Kaydediliyor..."
                        pendingState.value != null -> "Aynı isteği tekrar dene"
                        isClosing -> "Gün sonunu kaydet"
                        else -> "Transferi kaydet"
                    }
                )
            }
            // Receives only the saving flag, not validity or the pending state.
            KobiOutlinedButton(
                close,
                Modifier.fillMaxWidth(),
                !savingState.value
            ) {
                Text("Vazgeç")
            }
        }
    }
}
