/*
 * Chooses the save button caption from the saving state: one text while saving is true and the
 * other otherwise.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SaveButtonLabel(private val saving: MutableState<Boolean>) {

    @Composable
    fun invoke(scope: RowScope) {
        SaveActionLabel(if (saving.value) "Kaydediliyor..." else "Kaydet")
    }
}
