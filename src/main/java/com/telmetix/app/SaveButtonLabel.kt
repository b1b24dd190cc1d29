package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Label of the save button, shown inside the button's row content.
@Composable
internal fun RowScope.SaveButtonLabel(saving: MutableState<Boolean>) {
    // Reading saving.value here swaps the label as soon as saving changes.
    SaveActionLabel(if (saving.value) "Kaydediliyor…" else "Kaydet")
}
