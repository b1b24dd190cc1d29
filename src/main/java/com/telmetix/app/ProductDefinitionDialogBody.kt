/*
 * Builds the body of a create-or-edit dialog for a product definition from state holders owned by
 * the caller. A null existing row means create mode, where kind and parent can be changed and the
 * active toggle is hidden. Saving is not done here: the button only raises the saving flag.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import com.telmetix.app.data.OptionItem
import com.telmetix.design.KobiButton

internal fun ProductDefinitionDialogBody(
    existing: JsonObject?,
    requiresParent: Boolean,
    parents: List<OptionItem>,
    error: MutableState<String?>,
    kind: MutableState<Int>,
    parent: MutableState<Long>,
    name: MutableState<String>,
    active: MutableState<Boolean>,
    saving: MutableState<Boolean>
): @Composable () -> Unit = {
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(if (existing == null) "Yeni Ürün Tanımı" else "Ürün Tanımını Düzenle", fontSize = 21.sp, fontWeight = FontWeight.Black)
        error.value?.let { ErrorBanner(it) }
        // Kinds are the fixed codes 1 to 6, each paired with its display name.
        val kinds = (1..6).map { it to productDefinitionKindName(it) }
        // Kind and parent are locked once a row exists, so picks in edit mode are ignored.
        SimplePicker("Tanım türü", kinds, kind.value, { if (existing == null) kind.value = it })
        if (requiresParent) OptionPicker("Üst tanım", parents, parent.value, { if (existing == null) parent.value = it })
        OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), label = { Text("Ad") })
        if (existing != null) ToggleRow("Aktif", active.value) { active.value = it }
        KobiButton(
            onClick = { saving.value = true },
            modifier = Modifier.fillMaxWidth(),
            enabled = !saving.value && name.value.isNotBlank() && (!requiresParent || parent.value > 0L),
            content = ProductDefinitionSaveLabel(existing)
        )
    }
}
