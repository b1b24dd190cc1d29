/*
 * Renders one admin pick by index as a title, optional help text and an outlined button. The
 * picker and picks states are shared with the wider screen. The button's click and content are
 * built from these states.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.telmetix.app.data.AdminPick

internal class MobileAdminScreenPickItem(
    private val items: List<AdminPick>,
    private val enabled: Boolean,
    private val picker: MutableState<Boolean>,
    private val picks: MutableState<List<AdminPick>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val pick = items[index]
        Text(pick.label, style = MaterialTheme.typography.titleMedium)
        // When help is null, no second text line is emitted.
        pick.help?.let { Text(it) }
        // The enabled flag gates only the button; the label and help stay visible either way.
        OutlinedButton(
            onClick = PickerOpen(pick, picker),
            enabled = enabled,
            content = { PickButtonContent(pick, picks) },
        )
    }
}
