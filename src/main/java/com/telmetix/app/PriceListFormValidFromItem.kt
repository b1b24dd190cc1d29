/*
 * Shows a date field bound to validFromState in a lazy list item. A remembered
 * PriceListFormValidFromChange writes edits back to that state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.PriceListFormValidFromItem(validFromState: MutableState<String>) {
    DateField(
        value = validFromState.value,
        onValueChange = remember { PriceListFormValidFromChange(validFromState) },
    )
}
