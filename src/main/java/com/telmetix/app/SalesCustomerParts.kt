/*
 * Draws two kinds of customer sheet rows in the sheet's muted and warm text colours. A value row
 * puts its label at the start and its value at the end. A link row makes the whole row tappable
 * and ends in a marker for its expanded state.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// The value rows and links of the customer sheet (SalesCustomerSection*.kt, SalesVehicleLoadsContent.kt).

@Composable
internal fun SalesCustomerValue(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), Arrangement.SpaceBetween) {
        Text(label, color = SalesSheetMuted)
        // A blank value is shown as an em dash, so the row never looks empty.
        Text(value.ifBlank { "—" }, color = salesWarmText)
    }
}

@Composable
internal fun SalesCustomerLink(label: String, expanded: Boolean? = null, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area is part of the touch target too.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 12.dp), Arrangement.SpaceBetween) {
        Text(label, color = salesWarmText)
        // true shows "▲", false shows "▼", and null, a row that does not expand, shows "›".
        Text(when (expanded) { true -> "▲"; false -> "▼"; null -> "›" }, color = SalesSheetMuted)
    }
}
