/*
 * Save button label: create mode (null row) shows the add text, edit mode the save text.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal fun ProductDefinitionSaveLabel(existing: JsonObject?): @Composable RowScope.() -> Unit = {
    SaveActionLabel(if (existing == null) "Ekle" else "Kaydet")
}
