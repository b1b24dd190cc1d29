/*
 * Draws the document number as a single-line outlined text field for a lazy list item, bound to
 * the shared number string. Each keystroke goes through NumberChangedHandler into that state, and
 * the label and placeholder come from NumberLabel and NumberPlaceholder, built from the same
 * flags. The field is editable only for PurchaseInvoice and SalesReturn, and never when
 * isPurchaseReturn is true.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

internal class NumberFieldItem(
    private val isPurchaseReturn: Boolean,
    private val kind: DocumentKind,
    private val number: MutableState<String>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope) {
        // Example: kind SalesInvoice with isPurchaseReturn false is read-only, labelled with the
        // generic text, and gets the placeholder.
        OutlinedTextField(
            value = number.value,
            onValueChange = NumberChangedHandler(number),
            modifier = Modifier.fillMaxWidth(),
            readOnly = isPurchaseReturn || kind !in listOf(DocumentKind.PurchaseInvoice, DocumentKind.SalesReturn),
            label = { NumberLabel(isPurchaseReturn, kind)() },
            placeholder = { NumberPlaceholder(kind)() },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            singleLine = true,
            shape = RoundedCornerShape(14.dp)
        )
    }
}
