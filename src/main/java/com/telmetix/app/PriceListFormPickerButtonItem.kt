/*
 * Shows a full-width outlined button, 52 dp tall, in a lazy list item. Clicking it sets
 * pickerOpenState to true through a remembered PriceListFormPickerOpen, and the caller reacts to
 * that flag.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmetix.design.KobiOutlinedButton

@Composable
internal fun LazyItemScope.PriceListFormPickerButtonItem(pickerOpenState: MutableState<Boolean>) {
    KobiOutlinedButton(
        onClick = remember { PriceListFormPickerOpen(pickerOpenState) },
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
        shape = RoundedCornerShape(14.dp),
    ) {
        Text("Ürün seç")
    }
}
