/*
 * Renders the create-or-edit form for a definition; a null existing object means create mode. That
 * choice sets the title, locks kind and parent against changes when editing, shows the active
 * toggle only when editing, and picks the button label. Every field value lives in a MutableState
 * passed in from outside, so each edit writes straight back to the owner's state and causes
 * recomposition. The button does not save anything itself: it only sets the shared saving flag to
 * true, and that flag also disables the button.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject
import com.telmetix.app.data.OptionItem
import com.telmetix.design.KobiButton

internal class CustomerDefinitionFormContent(
    private val existing: JsonObject?,
    private val party: String,
    private val types: List<OptionItem>,
    private val error: MutableState<String?>,
    private val supplier: Boolean,
    private val kind: MutableState<Int>,
    private val parent: MutableState<Long>,
    private val name: MutableState<String>,
    private val order: MutableState<String>,
    private val active: MutableState<Boolean>,
    private val saving: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                if (existing == null) "Yeni $party Tanımı" else "$party Tanımını Düzenle",
                fontSize = 21.sp,
                fontWeight = FontWeight.Black
            )
            error.value?.let { ErrorBanner(it) }
            // Offers kinds 1 through 4, each labelled by customerDefinitionKindName according to
            // whether the form is for a supplier.
            SimplePicker(
                "Tanım türü",
                (1..4).map { kindValue -> kindValue to customerDefinitionKindName(kindValue, supplier) },
                kind.value
            ) { nextKind ->
                // The kind can only be changed while creating a new definition
                if (existing == null) {
                    kind.value = nextKind
                    // Only kind 2 uses a parent, so switching to another kind clears any earlier
                    // selection; returning to kind 2 then needs a new pick before saving, because
                    // 0 fails the parent check below.
                    if (kind.value != 2) {
                        parent.value = 0L
                    }
                }
            }
            if (kind.value == 2) {
                // As with kind, a new parent choice is ignored when editing an existing
                // definition.
                OptionPicker("$party tipi", types, parent.value) { selectedParent ->
                    if (existing == null) {
                        parent.value = selectedParent
                    }
                }
            }
            OutlinedTextField(
                name.value,
                { name.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Adı") }
            )
            OutlinedTextField(
                order.value,
                {
                    // Keeps at most the first five digits, so "12a345678" becomes "12345"; the
                    // 0..10000 bound is still checked below.
                    order.value = it.filter { character -> character.isDigit() }.take(5)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Sıra") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
            // New definitions get no toggle and keep whatever value active already holds.
            if (existing != null) {
                ToggleRow("Aktif", active.value) { active.value = it }
            }
            // toIntOrNull gives null for an empty field, and null is not in 0..10000, so an empty
            // order blocks saving; "99999" also fails the range.
            val parsedOrder = order.value.toIntOrNull()
            val canSave = !saving.value &&
                name.value.isNotBlank() &&
                parsedOrder in 0..10000 &&
                (kind.value != 2 || parent.value > 0L)
            // Setting saving makes canSave false, which disables the button against repeated
            // presses until the flag is cleared.
            KobiButton({ saving.value = true }, Modifier.fillMaxWidth(), enabled = canSave) {
                SaveActionLabel(if (existing == null) "Oluştur" else "Kaydet")
            }
        }
    }
}
