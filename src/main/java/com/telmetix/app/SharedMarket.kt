package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.telmetix.app.data.CommercialField
import com.telmetix.design.KobiOutlinedButton

/**
 * Shared name (used by 5+ files): one field of a server-described form by its kind: a choice list, a
 * "true"/"false" toggle, or text. Its full copy is in CampaignsScreen.kt (commercial, still pending).
 */
@Composable
fun NativeCommercialField(field: CommercialField, value: String, enabled: Boolean, change: (String) -> Unit) {
    val choices = field.choices.orEmpty()
    when (field.kind) {
        "choice", "textChoice" -> {
            val open = remember { mutableStateOf(false) }
            KobiOutlinedButton(onClick = { open.value = true }, modifier = Modifier.fillMaxWidth(), enabled = enabled) {
                Text("${field.label} · ${choices.firstOrNull { it.value == value }?.label ?: value}")
            }
            DropdownMenu(open.value, { open.value = false }) {
                choices.forEach { choice -> DropdownMenuItem(text = { Text(choice.label) }, onClick = { open.value = false; change(choice.value) }) }
            }
        }
        "toggle" -> ToggleRow(field.label, value == "true") { if (enabled) change(it.toString()) }
        else -> OutlinedTextField(
            value, change, Modifier.fillMaxWidth(), enabled = enabled, label = { Text(field.label) },
            singleLine = field.kind != "multiline",
            visualTransformation = if (field.kind == "secret") PasswordVisualTransformation() else VisualTransformation.None,
        )
    }
    field.help?.let { Text(it) }
}
