/*
 * Draws a row of outlined catalog buttons. The first always sets the shared labels flag to true
 * and never resets it. The second appears only when a create callback is passed in.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.telmetix.design.KobiOutlinedButton

@Composable private fun CatalogActionRow(labels: MutableState<Boolean>, createProduct: (() -> Unit)?) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        KobiOutlinedButton(onClick = { labels.value = true }) { Text("Etiketleri Hazırla") }
        // A null createProduct removes the second button from the row rather than showing it
        // disabled.
        if (createProduct != null) KobiOutlinedButton(onClick = createProduct) { Text("Ürün Ekle") }
    }
}
