/*
 * Renders the cashier payment section inside a column: the selected customer with details, two
 * buttons to start choosing or quickly adding a customer, then warehouse and register selection.
 * All state is hoisted, so the caller owns every holder and this composable only reads and writes
 * them. Each new warehouse or register choice also resets the quote.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierOptions
import com.telmetix.app.data.CashierQuote

// Ödeme bölümü: müşteri, depo ve kasa seçimi.
@Composable
internal fun ColumnScope.CashierPaymentSectionContent(
    available: CashierOptions,
    editable: Boolean,
    customer: MutableState<CashierOption?>,
    choosingCustomer: MutableState<Boolean>,
    creatingCustomer: MutableState<Boolean>,
    warehouse: MutableLongState,
    quote: MutableState<CashierQuote?>,
    register: MutableLongState,
) {
    Text("Seçili müşteri", style = MaterialTheme.typography.labelMedium)
    Text(customer.value?.name ?: "Müşteri seçilmedi", style = MaterialTheme.typography.titleMedium)
    // Details keep only non-null, non-blank values in code-then-phone order, joined by " · ". For
    // example, code "C1" with a blank phone gives "C1", and the line is skipped when both are
    // empty.
    customer.value?.let { option ->
        val details = listOfNotNull(option.code, option.phone)
            .filter { it.isNotBlank() }
            .joinToString(" · ")
        if (details.isNotEmpty()) Text(details, style = MaterialTheme.typography.bodySmall)
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both buttons only raise a flag in caller-owned state. The caller reacts to it, for
        // example by opening a picker or form.
        CashierButton(
            { choosingCustomer.value = true },
            Modifier.weight(1f).heightIn(min = CashierControlHeight),
            editable,
        ) { Text("Müşteri seç") }
        CashierButton(
            { creatingCustomer.value = true },
            Modifier.weight(1f).heightIn(min = CashierControlHeight),
            editable,
        ) { Text("Hızlı müşteri ekle") }
    }

    HorizontalDivider(color = MaterialTheme.colorScheme.outline)

    // A null canChooseWarehouse counts as permission, since only an explicit false blocks
    // choosing. An empty list also falls back to the fixed read-only display of the current id.
    if (available.canChooseWarehouse != false && available.warehouses.isNotEmpty()) {
        CashierChoice(
            "Depo",
            available.warehouses,
            warehouse.longValue,
            editable,
        ) { value ->
            warehouse.longValue = value
            // The quote is cleared on every warehouse change, so a quote made for the previous
            // selection is not kept.
            quote.value = null
        }
    } else {
        CashierFixedResource("Depo", available.warehouses, warehouse.longValue)
    }

    HorizontalDivider(color = MaterialTheme.colorScheme.outline)

    // Same rule as for warehouses: null permission allows choosing, and an explicit false or an
    // empty list shows the fixed value.
    if (available.canChooseRegister != false && available.registers.isNotEmpty()) {
        CashierChoice(
            "Kasa",
            available.registers,
            register.longValue,
            editable,
        ) { value ->
            register.longValue = value
            quote.value = null
        }
    } else {
        CashierFixedResource("Kasa", available.registers, register.longValue)
    }
}
