/*
 * Save button label that reads the saving flag and shows "Kaydediliyor" while it is true, "Kaydet"
 * otherwise.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.SaveButtonLabel(savingDelegate: MutableState<Boolean>) {
    val saving = savingDelegate.value
    SaveActionLabel(if (saving) "Kaydediliyor" else "Kaydet")
}
