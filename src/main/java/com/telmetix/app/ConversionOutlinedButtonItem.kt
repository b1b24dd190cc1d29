/*
 * Shows a full-width outlined button with the bold label "Dönüştür". Its click is handled by a
 * ConversionClickAction built over the conversion state. The button's third argument is false
 * while converting is true.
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiOutlinedButton

internal class ConversionOutlinedButtonItem(
    private val conversion: MutableState<DocumentKind?>,
    private val converting: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Remembered without keys, so the first action built keeps the conversion holder it
        // captured for as long as this item stays in composition.
        val onClick = remember { ConversionClickAction(conversion) }
        KobiOutlinedButton(
            onClick,
            Modifier.fillMaxWidth().height(52.dp),
            !converting.value,
            RoundedCornerShape(15.dp),
        ) {
            Text("Dönüştür", fontWeight = FontWeight.Bold)
        }
    }
}
