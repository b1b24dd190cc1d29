/*
 * Renders a full-width outlined button that, unless a conversion is already running, sets the
 * conversion target to a sales invoice.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiOutlinedButton

@Composable
internal fun ConversionInvoiceItem(conversion: MutableState<DocumentKind?>, converting: MutableState<Boolean>) {
    // Disabled while converting is true; a click only writes DocumentKind.SalesInvoice into
    // conversion through ConversionInvoiceClick.
    KobiOutlinedButton(
        { ConversionInvoiceClick(conversion) },
        Modifier.fillMaxWidth().height(52.dp),
        enabled = !converting.value,
        shape = RoundedCornerShape(15.dp)
    ) { Text("Faturaya") }
}
