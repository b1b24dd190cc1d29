/*
 * Adds one lazy-list item holding a row of permission-gated buttons for the supplier with the
 * given id. The class is itself a function over LazyListScope, so a caller applies it inside a
 * list builder.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton

internal class SupplierDetailActionRow(
    private val permissions: Set<String>,
    private val creatingPayment: MutableState<Boolean>,
    private val id: Long,
    private val createDocument: (Long, Boolean) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val safeScope = scope
        // Weight 1f on each shown button splits the width equally among the buttons that pass
        // their checks. With no matching permission, the item is still added as an empty row.
        safeScope.item { Row(Modifier, Arrangement.spacedBy(8.dp), Alignment.Top) {
            // Both document buttons call createDocument with the same id and differ only in the
            // flag: false here, true on the third button. Keying remember on createDocument and id
            // rebuilds the handler when either changes.
            if (permissions.contains("Purchasing.Invoices.Create")) KobiButton(onClick = remember(createDocument, id) { { createDocument(id, false) } }, modifier = Modifier.weight(1f), content = { Text("Alis faturasi") })
            // The click only sets the shared creatingPayment state to true; nothing here sets it
            // back to false.
            if (permissions.contains("Purchasing.Payments.Create")) KobiOutlinedButton(onClick = remember { { creatingPayment.value = true } }, modifier = Modifier.weight(1f), content = { Text("Odeme") })
            if (permissions.contains("Purchasing.Invoices.Create")) KobiOutlinedButton(onClick = remember(createDocument, id) { { createDocument(id, true) } }, modifier = Modifier.weight(1f), content = { Text("Tedarikci makbuzu") })
        } }
    }
}
