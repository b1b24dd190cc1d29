/*
 * Adds a "Takvim" text button to the enclosing row only when a calendar callback is given; a null
 * callback shows nothing.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.BranchLocationsCalendarAction(calendar: (() -> Unit)?) {
    if (calendar != null) {
        TextButton(onClick=calendar) {
            Text("Takvim")
        }
    }
}
