/*
 * Fills a dropdown menu with a fixed "Seçilmedi" entry followed by one entry per JSON object in
 * people, in list order, handing form and drivers to every click handler.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject

@Composable
internal fun ColumnScope.DropdownMenuContent(
    form: MutableState<JsonObject?>,
    people: List<JsonObject>,
    drivers: MutableState<Boolean>
) {
      DropdownMenuItem(
          text = { Text("Seçilmedi") },
          // The click handler is only rebuilt when the form state changes.
          onClick = remember(form) { DropdownItemClick(form, drivers) }
      )
      // An empty people list leaves only the fixed first entry.
      for (item in people) {
        // Unlike the first entry, this handler is not remembered, so a new PersonClick is built
        // for each person on every recomposition.
        DropdownMenuItem(
            text = { PersonLabel(item) },
            onClick = PersonClick(item, form, drivers)
        )
      }
}
