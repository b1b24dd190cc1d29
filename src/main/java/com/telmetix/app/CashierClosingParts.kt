/*
 * Parts of the cashier day-end closing: a preview card where the counted cash is typed and the
 * difference shown, the choice of where that cash goes, one count field per stock row, and the
 * button that loads the preview. All state comes from the caller as MutableState or a snapshot
 * map. The shared busy flag turns off every input and the button while a request runs.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CashierClosingPreview
import com.telmetix.app.data.CashierClosingStock
import com.telmetix.design.KobiButton
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A stock row's key in the count: the product in its condition. */
internal val CashierClosingStock.stockBalanceId: Pair<Long, Int> get() = productId to condition

/**
 * An indeterminate bar that fills the width while busy content shows.
 */
@Composable
internal fun CashierClosingBusyContent() = LinearProgressIndicator(Modifier.fillMaxWidth())

@Composable
internal fun KobiMobileSpacer(modifier: Modifier, height: Dp) = Spacer(modifier.height(height))

@Composable
internal fun KobiMobileErrorText(message: String, modifier: Modifier) = Text(message, modifier, color = MaterialTheme.colorScheme.error)

/**
 * The given text is prefixed with "Stok sayımı ·" in the medium title style.
 */
@Composable
internal fun KobiMobileTitleText(text: String, modifier: Modifier) = Text("Stok sayımı · $text", modifier, style = MaterialTheme.typography.titleMedium)

/** A labelled check box, as the closing dialog's options show it. */
internal class CashierCheckboxOption(val label: String, val checked: Boolean, val onCheckedChange: (Boolean) -> Unit, val enabled: Boolean)

/**
 * This only bundles the arguments into a CashierCheckboxOption for KobiMobileOptionCard.
 */
internal fun checkboxOption(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit, enabled: Boolean) =
    CashierCheckboxOption(label, checked, onCheckedChange, enabled)

@Composable
internal fun KobiMobileOptionCard(option: CashierCheckboxOption, selected: Boolean, error: Boolean, modifier: Modifier) = Card(modifier.fillMaxWidth()) {
    Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The check box takes its state and its callback from the option; the error flag only
        // colours the label.
        Checkbox(option.checked, option.onCheckedChange, enabled = option.enabled)
        Text(option.label, color = if (error) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface)
    }
}

/** The day's expected cash beside the counted amount, which is typed here while the day is open. */
@Composable
internal fun CashierPreview(data: CashierClosingPreview, editable: Boolean, counted: BigDecimal, cash: MutableState<String?>, busy: MutableState<Boolean>) =
    CashierSectionCard {
        Text("Kapanış Önizleme", style = MaterialTheme.typography.titleMedium)
        CashierValueRow("İş günü", data.workDate)
        CashierValueRow("Beklenen nakit", cashierMoney(data.expectedCash))
        // The field shows only while editable; a null value shows as empty, and typing stores the
        // raw text.
        if (editable) OutlinedTextField(
            cash.value.orEmpty(), { cash.value = it }, Modifier.fillMaxWidth(), enabled = !busy.value,
            label = { Text("Sayılan nakit") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        // The difference is counted minus expected; for example, 950 counted against 1000 expected
        // shows −50. The caller supplies counted already as a number.
        CashierValueRow("Fark", cashierMoney(counted - data.expectedCash))
        // A status other than 1, 2 or 3 shows no status line.
        when (data.status) {
            1 -> Text("Onay bekliyor")
            2 -> Text("Gün sonu onaylandı")
            3 -> Text("Reddedildi · ${data.reviewNote.orEmpty()}", color = MaterialTheme.colorScheme.error)
        }
    }

/** Whether the counted cash stays in the personal register (1) or goes to the branch register (2). */
@Composable
internal fun CashierRegisterDispositionField(personalRegister: String, data: CashierClosingPreview, disposition: MutableState<Int>, enabled: Boolean) =
    CashierSectionCard {
        Text("Kasa · $personalRegister")
        val branch = data.branchRegister
        // Each option's callback sets a fixed value and ignores the Boolean, so tapping a checked
        // box keeps it chosen and the pair acts like radio buttons.
        KobiMobileOptionCard(checkboxOption("Kasada bırak", disposition.value == 1, { disposition.value = 1 }, enabled), disposition.value == 1, false, Modifier)
        // The transfer option shows only when the preview names a branch register; otherwise a
        // note explains why it is missing.
        if (branch != null) KobiMobileOptionCard(checkboxOption("Şube kasasına aktar · $branch", disposition.value == 2, { disposition.value = 2 }, enabled), disposition.value == 2, false, Modifier)
        else Text("Aktarım için farklı bir varsayılan şube kasası gerekir.", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }

/**
 * Counts are keyed by product and condition, so one product in two conditions gets two fields. A
 * key with no entry shows empty, and the expected amount drops trailing zeros, so 5.000 shows as
 * 5.
 */
@Composable
internal fun CashierStockPreview(stock: CashierClosingStock, quantities: SnapshotStateMap<Pair<Long, Int>, String>, busy: MutableState<Boolean>) =
    OutlinedTextField(
        quantities[stock.stockBalanceId].orEmpty(), { quantities[stock.stockBalanceId] = it }, Modifier.fillMaxWidth(), enabled = !busy.value,
        label = { Text("${stock.name} · beklenen ${stock.expected.stripTrailingZeros().toPlainString()}") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )

/** Reads the day's closing preview. */
@Composable
internal fun CreatePrimaryButton(label: String, scope: CoroutineScope, busy: MutableState<Boolean>, preview: MutableState<CashierClosingPreview?>, error: MutableState<String?>) =
    KobiButton(onClick = {
        if (!busy.value) {
            // The flag is set before launching, and the busy check above ignores further clicks
            // until the request ends.
            busy.value = true
            // An earlier error is cleared as the new request starts.
            error.value = null
            scope.launch {
                try {
                    // A successful load replaces the whole preview that the other parts read.
                    preview.value = ApiProvider.api.cashierClosing()
                } catch (exception: CancellationException) {
                    // Cancellation is rethrown so the coroutine ends normally instead of showing
                    // an error.
                    throw exception
                } catch (exception: Exception) {
                    error.value = userMessage(exception, "Kapanış önizlemesi alınamadı.")
                } finally {
                    // This runs on every outcome, so the button and inputs turn back on.
                    busy.value = false
                }
            }
        }
    }, modifier = Modifier.fillMaxWidth(), enabled = !busy.value) { Text(label) }
