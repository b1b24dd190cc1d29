/*
 * Save button label that switches to the in-progress text while isSaving is true, always in bold.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
private fun RowScope.UpsertFormSaveLabel(isSaving: Boolean) {
    SaveActionLabel(
        text = if (isSaving) "Kaydediliyor..." else "Kaydet",
        fontWeight = FontWeight.Bold,
    )
}
