/*
 * Shows an editable list of read lines for the user to check before they go into the invoice
 * draft. Every edit to a line goes through applyLineChange, which swaps the line with the same key
 * in the review state, so the form recomposes with the new copy. The excluded set holds the keys
 * of lines toggled off. Pressing transfer hands the existing lines, the reviewed lines and that
 * set to buildDraftLines and passes the result to transfer. Closing only clears show and leaves
 * review and excluded as they are.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiTextButton

/**
 * review, excluded, error and show are states the caller owns; this panel writes review, excluded
 * and show, and only reads error.
 */
private class PurchasePhotoPanelContent(
    private val review: MutableState<List<DocumentLineState>>,
    private val products: List<JsonObject>,
    private val options: JsonObject,
    private val supplierId: Long,
    private val excluded: MutableState<Set<String>>,
    private val error: MutableState<String?>,
    private val transfer: (List<DocumentLineState>) -> Unit,
    private val existing: List<DocumentLineState>,
    private val show: MutableState<Boolean>
){

    @Composable
    operator fun invoke() {
                        Column(
                            Modifier
                                .padding(14.dp)
                                .verticalScroll(rememberScrollState()),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            Text("Okunan ürünleri kontrol edin", style = MaterialTheme.typography.titleMedium)
                            Text("Yeniden aktarım mevcut adetleri ve fiyatları değiştirmez.", style = MaterialTheme.typography.bodySmall)
                            // The lambdas below capture the line as of this composition, so each
                            // edit copies the version currently on screen.
                            review.value.forEach { line ->
                                Row(verticalAlignment = Alignment.Top) {
                                    // A line is checked while its key is absent from excluded;
                                    // toggling flips membership, e.g. excluded {"k1"} becomes {}
                                    // and line k1 is checked again.
                                    KobiToggle(
                                        checked = line.key !in excluded.value,
                                        onToggle = {
                                            excluded.value = if (line.key in excluded.value) {
                                                excluded.value - line.key
                                            } else {
                                                excluded.value + line.key
                                            }
                                        }
                                    )
                                    Text("Aktar")
                                }
                                // A per-line preview message, shown only when the line carries
                                // one.
                                line.previewError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                                // Choosing a saved product replaces only productId, read as a Long
                                // from the product's "id" field; other fields of the line stay as
                                // they were.
                                PurchaseSelect(
                                    label = "Kayıtlı ürün seç",
                                    options = products,
                                    selectedId = line.productId,
                                    onSelected = { applyLineChange(review, line.copy(productId = it["id"].asLong)) }
                                )
                                // Identity edits arrive as a whole changed line and replace the
                                // stored one by key.
                                PurchaseIdentityFields(
                                    line = line,
                                    options = options,
                                    products = products,
                                    supplierId = supplierId,
                                    onChanged = { changed -> applyLineChange(review, changed) }
                                )
                                // Quantity is kept as raw text; the decimal keyboard is only an
                                // input hint and nothing here checks the value.
                                OutlinedTextField(
                                    value = line.quantity,
                                    onValueChange = { applyLineChange(review, line.copy(quantity = it)) },
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                                    label = { Text("Adet") }
                                )
                                // Unit price is also stored as unvalidated text, in the same way
                                // as quantity.
                                OutlinedTextField(
                                    value = line.unitPrice,
                                    onValueChange = { applyLineChange(review, line.copy(unitPrice = it)) },
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                                    label = { Text("Birim Fiyat") }
                                )
                                HorizontalDivider()
                            }
                            // The error text is set elsewhere; this panel only displays it.
                            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                            // The excluded state object itself is passed, not a snapshot of its
                            // set.
                            KobiButton(
                                onClick = { transfer(buildDraftLines(existing, review.value, excluded)) }
                            ) {
                                Text("Faturaya Aktar")
                            }
                            // Hides the panel without clearing the review or excluded state.
                            KobiTextButton(
                                onClick = { show.value = false }
                            ) {
                                Text("Kapat")
                            }
                        }
    }

    companion object {
        // Replaces the review line that has the same key as the changed one.
        fun applyLineChange(
            state: MutableState<List<DocumentLineState>>,
            changed: DocumentLineState
        ) {
            // The map keeps the list's order and length; if no key matches, the list stays the
            // same, and if several lines share the key, all of them are replaced.
            state.value = state.value.map { current ->
                if (current.key == changed.key) changed else current
            }
        }

    }
}
