/*
 * Builds the summary card of a cashier closing: it always shows the work date and expected cash,
 * then picks one status branch. Statuses 1 and 2 show a fixed heading. Otherwise, when editable,
 * it shows the counted-cash input bound to the caller's cash state. The difference row uses
 * counted, which the caller passes in separately from the raw text, so it reflects whatever value
 * the caller derived.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

import com.telmetix.app.data.CashierClosingPreview

import java.math.BigDecimal

// Summary card of the closing dialog; the counted-cash field only shows while the closing is still editable.
@Composable
internal fun LazyItemScope.CashierClosingItem(
    data: CashierClosingPreview,
    editable: Boolean,
    counted: BigDecimal?,
    cash: MutableState<String>,
    busy: MutableState<Boolean>,
) {

    CashierSectionCard {
        CashierValueRow("İş günü", data.workDate)
        HorizontalDivider(color = MaterialTheme.colorScheme.outline)
        CashierValueRow("Beklenen nakit", cashierMoney(data.expectedCash))
        // Branches are tested top to bottom, so status 1 or 2 wins even when editable is true. A
        // non-editable closing with any other status shows nothing below the expected cash.
        when {
            data.status == 1 -> {
                Text(
                    text = "Onay bekliyor",
                    style = MaterialTheme.typography.titleSmall,
                )
            }
            data.status == 2 -> {
                Text(
                    text = "Gün sonu onaylandı",
                    style = MaterialTheme.typography.titleSmall,
                )
            }
            editable -> {
                // The rejection note appears only for status 3 and only when the preview carries
                // one.
                if (data.status == 3) {
                    data.reviewNote?.let { note ->
                        CashierValueRow("Ret gerekçesi", note)
                    }
                }
                // Raw input goes straight into cash without validation; the decimal keyboard only
                // hints at the input type.
                OutlinedTextField(
                    value = cash.value,
                    onValueChange = { cash.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value,
                    label = { Text("Sayılan nakit") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
                // The difference is counted minus expected, so expected 500.00 and counted 480.50
                // give -19.50, a shortfall. The row stays hidden while counted is null.
                if (counted != null) {
                    CashierValueRow(
                        "Nakit farkı",
                        cashierMoney(counted.subtract(data.expectedCash)),
                    )
                }
            }
        }
    }
}
