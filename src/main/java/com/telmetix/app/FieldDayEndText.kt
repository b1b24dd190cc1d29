/*
 * Shows the field-day button label: the fixed end-of-day text when ending, otherwise the start
 * label that FieldDayStore provides.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import com.telmetix.app.data.FieldDayStore

/** Saha günü başlat/bitir butonunun etiketi. */
private class FieldDayEndText(
    private val end: Boolean
) {
    @androidx.compose.runtime.Composable
    fun RowScope.invoke() {
        Text(if (end) "Günü bitir" else FieldDayStore.startLabel())
    }
}
