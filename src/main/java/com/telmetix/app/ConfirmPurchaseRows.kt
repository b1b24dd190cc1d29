/*
 * Confirms the purchase review dialog: it drops excluded rows, validates the rest against the
 * document's existing lines, and on success passes the merged rows to transfer, then hides the
 * dialog and clears the error. On failure it only sets the error message, so the dialog stays
 * open.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ConfirmPurchaseRows(
    private val transfer: (List<DocumentLineState>) -> Unit,
    private val existing: List<DocumentLineState>,
    private val reviewDelegate: MutableState<List<DocumentLineState>>,
    private val excludedDelegate: MutableState<Set<String>>,
    private val errorDelegate: MutableState<String?>,
    private val showDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val review = reviewDelegate.value.filter { it.key !in excludedDelegate.value }
        // Only rows that don't match a line already in the document are validated.
        val duplicateSafeReview = review.filter { new ->
            existing.none { old ->
                old.productId == new.productId || purchaseMatchKey(old) == purchaseMatchKey(new)
            }
        }
        // An empty review fails. A quantity of "2,5" parses as 2.5, while blank or non-numeric
        // text counts as 0 and fails. A row also needs a non-negative productId or a nonzero
        // unitId.
        val valid = review.isNotEmpty() && duplicateSafeReview.all { line ->
            !line.purchaseCodeEdited &&
                !line.purchaseMatchBlocked &&
                !line.productName.isBlank() &&
                !((line.quantity.replace(',', '.').toDoubleOrNull() ?: 0.0) <= 0.0) &&
                (line.productId >= 0 || line.unitId != 0L)
        }
        if (!valid) {
            errorDelegate.value = "Ürün adlarını, birimleri ve adetleri kontrol edin."
            return
        }
        transfer(mergePurchaseRows(existing, review))
        showDelegate.value = false
        errorDelegate.value = null
    }
}
