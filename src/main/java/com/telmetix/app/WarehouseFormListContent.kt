/*
 * Builds the rows of a warehouse edit form inside a lazy list, reading and writing form state that
 * the caller holds in MutableState objects. Invoking it with a LazyListScope adds a spinner while
 * loading and an error line when one is set. Once loading ends, it adds text fields for code and
 * name, a chip row for the type, toggle rows and a save button. Every input writes straight back
 * to its state. The save button only sets saving to true, so the actual save is left to whatever
 * observes that flag. Which rows appear depends on state values read during each invoke.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Implementing Function1 lets an instance be passed directly as the content lambda of a
 * LazyColumn. A null id means a new record: the code field stays editable, the Aktif toggle and
 * the read-only notice are hidden.
 */
@OptIn(ExperimentalLayoutApi::class)
internal class WarehouseFormListContent(
    private val id: Long?,
    private val canShare: Boolean,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val owned: MutableState<Boolean>,
    private val code: MutableState<String>,
    private val name: MutableState<String>,
    private val type: MutableState<Int>,
    private val stock: MutableState<Boolean>,
    private val purchase: MutableState<Boolean>,
    private val defaultSales: MutableState<Boolean>,
    private val active: MutableState<Boolean>,
    private val defaultReturn: MutableState<Boolean>,
    private val webOrder: MutableState<Boolean>,
    private val shared: MutableState<Boolean>,
    private val saving: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // The loading and error checks are independent, so a spinner and an error message can show
        // at the same time.
        if (loading.value) {
            lazyColumn.item {
                CircularProgressIndicator(modifier = Modifier.fillMaxWidth().padding(32.dp), color = Color(0xFFFF9500))
            }
        }
        val err = error.value
        if (err != null) {
            lazyColumn.item {
                Text(text = err, fontSize = 12.sp, color = Color(0xFFC81E1E), modifier = Modifier.fillMaxWidth().padding(12.dp))
            }
        }
        // The form rows and the save button are added only after loading ends.
        if (!loading.value) {
            // The notice appears only for an existing record that is not owned. For a new record,
            // saving still requires owned to be true.
            if (id != null && !owned.value) {
                lazyColumn.item {
                    Text(text = "Bu kayıt salt okunur.", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp))
                }
            }
            lazyColumn.item {
                // The code can be edited only before the record has an id, so it is fixed once the
                // record is saved.
                OutlinedTextField(value = code.value, onValueChange = { code.value = it }, label = { Text("Kod") }, enabled = id == null, singleLine = true, modifier = Modifier.fillMaxWidth())
            }
            lazyColumn.item {
                OutlinedTextField(value = name.value, onValueChange = { name.value = it }, label = { Text("Ad") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            }
            lazyColumn.item {
                Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
                    Text(text = "Depo tipi", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.SemiBold)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Each option's first value is the stored type and its second is the chip
                        // label. The chip whose first equals type.value shows as selected, and
                        // tapping a chip stores its first value.
                        WarehouseTypes.forEach { option ->
                            val selected = type.value == option.first
                            FilterChip(selected = selected, onClick = { type.value = option.first }, label = { Text(text = option.second, fontSize = 11.sp) })
                        }
                    }
                }
            }
            lazyColumn.item {
                ToggleRow("Stok hareketi aktif", stock.value) { stock.value = it }
            }
            lazyColumn.item {
                ToggleRow("Satın alma kabul eder", purchase.value) { purchase.value = it }
            }
            lazyColumn.item {
                ToggleRow("Varsayılan satış deposu", defaultSales.value) { defaultSales.value = it }
            }
            // The default return option is offered only for active stock warehouses that accept purchases, except type 5
            if (stock.value && purchase.value && active.value && type.value != 5) {
                // For example, with stock, purchase and active all true and type 3, this row
                // shows. Switching type to 5 hides it on the next invoke, but defaultReturn keeps
                // whatever value it already had.
                lazyColumn.item {
                    ToggleRow("Varsayılan iade deposu", defaultReturn.value) { defaultReturn.value = it }
                }
            }
            lazyColumn.item {
                ToggleRow("Web sipariş deposu", webOrder.value) { webOrder.value = it }
            }
            // The shared toggle is offered only when the caller passes canShare.
            if (canShare) {
                lazyColumn.item {
                    ToggleRow("Paylaşımlı depo", shared.value) { shared.value = it }
                }
            }
            // New records get no Aktif toggle, so active keeps its initial value, which also gates
            // the default-return row.
            if (id != null) {
                lazyColumn.item {
                    ToggleRow("Aktif", active.value) { active.value = it }
                }
            }
            lazyColumn.item {
                // The button is enabled only when no save is running, the record is owned, and
                // both code and name are non-blank after trimming. A name of "  " therefore keeps
                // it disabled.
                Button(
                    onClick = {
                        saving.value = true
                    },
                    enabled = !saving.value && owned.value && code.value.trim().isNotEmpty() && name.value.trim().isNotEmpty(),
                    modifier = Modifier.fillMaxWidth().padding(12.dp).height(48.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF9500)),
                ) {
                    // Because saving also disables the button, repeated taps are blocked until the
                    // caller sets saving back to false.
                    if (saving.value) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.Black, strokeWidth = 2.dp)
                    } else {
                        Text(text = "✓ Kaydet", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
