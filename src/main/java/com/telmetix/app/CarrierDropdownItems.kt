/*
 * Lists carrier names as dropdown entries; clicking one writes that name into carrier and sets
 * menu to false through a remembered CarrierMenuItemAction.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// One menu item per carrier.
@Composable
internal fun ColumnScope.CarrierDropdownItems(
    carriers: MutableState<List<String>>,
    carrier: MutableState<String>,
    menu: MutableState<Boolean>,
) {
    // Reading carriers.value here re-renders the items when the list is replaced; an empty list
    // shows no entries.
    for (name in carriers.value) {
        // Keyed on the carrier state and the name.
        val onClick = remember(carrier, name) { CarrierMenuItemAction(name, carrier, menu) }
        DropdownMenuItem(
            text = { CarrierItemLabel(name) },
            onClick = onClick,
        )
    }
}
