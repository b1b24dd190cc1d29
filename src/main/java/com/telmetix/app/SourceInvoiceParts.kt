package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText

/** The objects of a form's field list (`fields`, `sources`, ...); a missing list is empty. */
fun sFieldArray(obj: JsonObject, key: String): List<JsonObject> = obj.sRows(key)

/** A message in a card; "Kapat" hands it back to the caller. */
@Composable
fun ErrorExplanation(message: String, modifier: Modifier = Modifier, onDismiss: () -> Unit) {
    OutlinedCard(modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text(message)
            TextButton(onClick = onDismiss) { Text("Kapat") }
        }
    }
}

/** The form's note, then each error the server or the last action gave, keyed by field. */
@Composable
fun GlobalDocumentFormFeedback(schema: JsonObject, errors: Map<String, String>, message: String) {
    Text(schema.sText("message").ifBlank { message }, color = MaterialTheme.colorScheme.onSurfaceVariant)
    errors.values.forEach { Text(it, color = MaterialTheme.colorScheme.error) }
}

/**
 * The fields the form describes (`fields`: name, label, editable) for one row: editable ones as
 * text fields that hand back a changed copy of the row, the others read-only.
 */
@Composable
fun DynamicFields(schema: JsonObject, errors: Map<String, String>?, value: JsonObject, onChange: (JsonObject) -> Unit) {
    sFieldArray(schema, "fields").forEach { field ->
        val name = field.sText("name")
        val error = errors?.get(name)
        OutlinedTextField(
            value.sText(name),
            { text -> onChange(value.deepCopy().apply { addProperty(name, text) }) },
            Modifier.fillMaxWidth(),
            enabled = field.sBool("editable"),
            singleLine = true,
            label = { Text(field.sText("label")) },
            isError = error != null,
            supportingText = error?.let { { Text(it) } },
        )
    }
}

/** Rows of a preview: each row's label and value, or its values joined. */
@Composable
fun DynamicRows(rows: List<JsonObject>) {
    rows.forEach { row ->
        if (row.has("label")) Row(Modifier.fillMaxWidth()) { Text(row.sText("label"), Modifier.weight(1f)); Text(row.sText("value")) }
        else Text(row.entrySet().filter { it.value.isJsonPrimitive }.joinToString(" · ") { it.value.asString })
    }
}

/** A button showing the chosen option's label; the menu hands back the label picked. */
@Composable
fun DropdownField(label: String, selected: String?, options: List<String>, onSelect: (String) -> Unit) {
    val open = remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { open.value = true }, modifier = Modifier.fillMaxWidth()) { Text(selected?.let { "$label · $it" } ?: label) }
        DropdownMenu(open.value, onDismissRequest = { open.value = false }) {
            options.forEach { option -> DropdownMenuItem(text = { Text(option) }, onClick = { open.value = false; onSelect(option) }) }
        }
    }
}

/**
 * The form's actions (`actions`: action path and label); an action may carry `input` values that
 * are set on the form before it runs. Disabled while a request runs.
 */
@Composable
fun FormActionBar(schema: JsonObject, busy: Boolean, change: (JsonObject.() -> Unit) -> Unit, onAction: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        sFieldArray(schema, "actions").forEach { action ->
            val path = action.sText("action")
            val run = {
                action.getAsJsonObject("input")?.let { values -> change { values.entrySet().forEach { (key, value) -> add(key, value) } } }
                onAction(path)
            }
            if (path == "/confirm") Button(onClick = run, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text(action.sText("label")) }
            else OutlinedButton(onClick = run, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text(action.sText("label")) }
        }
    }
}
