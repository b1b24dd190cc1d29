/*
 * Adds the units list to a lazy column. It shows an error banner item when unitsScreenError
 * returns a message, and an empty-state item only when there are no rows and no error. It then
 * adds one card per row, keyed by UnitsScreenKey. Cards are clickable only when canEdit is true,
 * and a click passes the row's edit action through UnitsScreenEditClick.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

internal fun LazyListScope.UnitsScreenLazyColumn(
    error: MutableState<String?>,
    rows: MutableState<List<JsonObject>>,
    canEdit: Boolean,
    edit: (Long) -> Unit,
) {
    unitsScreenError(error)?.let { appError ->
        item {
            UnitsScreenErrorItem(appError)
        }
    }
    // When there is an error but no rows, only the error item shows, so the empty message never
    // appears next to it.
    if (unitsScreenRows(rows).isEmpty() && unitsScreenError(error) == null) {
        item {
            UnitsScreenEmptyItem()
        }
    }
    // Keys from UnitsScreenKey must be unique across rows, because Compose lazy lists throw on
    // duplicate keys.
    items(
        items = unitsScreenRows(rows),
        key = ::UnitsScreenKey,
    ) { unit ->
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (canEdit) {
                        Modifier.clickable(onClick = UnitsScreenEditClick(edit, unit))
                    } else {
                        Modifier
                    },
                ),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = Surface),
        ) {
            UnitsScreenCardContent(unit)
        }
    }
}
