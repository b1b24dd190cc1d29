/*
 * Draws the cashier basket with one entry per row: a product label, quantity controls and, once a
 * quote exists, that line's total or a stock warning. The class is itself a composable ColumnScope
 * content lambda, so an instance can be passed wherever column content is expected. Every state it
 * touches is a MutableState owned by the caller. The per-row action and handler objects receive
 * those same states, so rows, quote, error and barcodeFocusRevision are shared between this list
 * and anything else that reads them.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.telmetix.app.data.CashierQuote

/**
 * editable gates every control at once: when it is false, all four row controls, including the
 * quantity field, are disabled.
 */
internal class BasketSectionRowContent(
    private val rows: MutableState<List<CashierRow>>,
    private val editable: Boolean,
    private val quote: MutableState<CashierQuote?>,
    private val barcodeFocusRevision: MutableIntState,
    private val keyboard: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val error: MutableState<String?>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // With an empty list only this prompt appears, since the loop below draws nothing.
        if (rows.value.isEmpty()) Text("Ürün eklemek için barkodu okutun.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        rows.value.forEachIndexed { index, row ->
            if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outline)
            // Keyed by product so each row keeps its own remembered state when the basket changes
            key(row.product.id) {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                    Text(getProductLabel(row.product), style = MaterialTheme.typography.titleSmall)
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The weighted spacer takes all free width and pushes the controls to the
                        // row's trailing end.
                        Spacer(Modifier.weight(1f))
                        // remember(row) keeps one action per row value and builds a new one when
                        // the row changes. The button is disabled at quantity 1, so it is enabled
                        // at 2 but not at 1.
                        CashierButton(onClick = remember(row) { DecreaseQuantityAction(row, rows, quote, barcodeFocusRevision) }, modifier = Modifier.size(CashierControlHeight), enabled = editable && row.quantity > 1) { Icon(Icons.Default.Remove, "Azalt", Modifier.size(18.dp)) }
                        // Typed text lives here, not in rows. Keying on row.quantity resets the
                        // field to the stored number whenever that quantity changes, so a press
                        // that takes 3 to 4 makes the field show "4".
                        val quantityText = remember(row.quantity) { mutableStateOf(row.quantity.toString()) }
                        OutlinedTextField(
                            value = quantityText.value,
                            onValueChange = remember(quantityText, row) { QuantityTextChangeHandler(quantityText, row, rows, quote) },
                            modifier = Modifier.width(76.dp).height(CashierControlHeight).onFocusChanged(QuantityFocusChangeHandler(row, quantityText)).semantics(properties = QuantityDescriptionSemantics(row)),
                            enabled = editable,
                            textStyle = MaterialTheme.typography.bodyLarge.copy(textAlign = TextAlign.Center),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                            keyboardActions = KeyboardActions(onDone = QuantityDoneAction(keyboard, focusManager, barcodeFocusRevision)),
                            singleLine = true,
                        )
                        // Enabled only below 9,999: active at 9,998, disabled at 9,999.
                        CashierButton(onClick = remember(row) { AddProductAction(row, rows, quote, error, barcodeFocusRevision) }, modifier = Modifier.size(CashierControlHeight), enabled = editable && row.quantity < 9_999) { Icon(Icons.Default.Add, "Artır", Modifier.size(18.dp)) }
                        // Removal stays enabled at any quantity while editable.
                        CashierButton(onClick = remember(row) { CashierBasketRemoveAction(rows, row, quote) }, modifier = Modifier.size(CashierControlHeight), enabled = editable) { Icon(Icons.Default.Close, "Sil", Modifier.size(18.dp)) }
                    }
                    // Shows nothing when there is no quote or no quote line with this product id.
                    // Otherwise it shows the formatted line total, or the stock warning when
                    // stockSufficient is false.
                    quote.value?.lines?.firstOrNull { it.productId == row.product.id }?.let { value -> Text(if (value.stockSufficient) cashierMoney(value.lineTotal) else "Yetersiz stok", style = MaterialTheme.typography.bodySmall) }
                }
            }
        }
    }
}
