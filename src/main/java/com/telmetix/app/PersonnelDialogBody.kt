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
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import com.telmetix.design.KobiButton

/**
 * Body of the personnel dialog: a title, an optional error banner, three text fields, an active
 * toggle only when existing is set, and a save button.
 */
internal class PersonnelDialogBody(
    private val existing: JsonObject?,
    private val error: MutableState<String?>,
    private val firstName: MutableState<String>,
    private val lastName: MutableState<String>,
    private val email: MutableState<String>,
    private val active: MutableState<Boolean>,
    private val saving: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // The column has 20 dp of outer padding and a 10 dp gap between its children.
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The title depends only on whether existing is null: one wording for a new record,
            // another for editing. It is 21 sp with black weight.
            Text(if (existing == null) "Yeni Personel" else "Personeli Düzenle", fontSize = 21.sp, fontWeight = FontWeight.Black)
            error.value?.let { ErrorBanner(it) }
            OutlinedTextField(firstName.value, { firstName.value = it }, Modifier.fillMaxWidth(), label = { Text("Ad") })
            OutlinedTextField(lastName.value, { lastName.value = it }, Modifier.fillMaxWidth(), label = { Text("Soyad") })
            // Only this field sets KeyboardOptions, and it requests the email keyboard type.
            OutlinedTextField(email.value, { email.value = it }, Modifier.fillMaxWidth(), label = { Text("E-posta") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
            // The active toggle is shown only when editing an existing row. For a new row, nothing
            // here changes active.
            if (existing != null) ToggleRow("Aktif", active.value) { active.value = it }
            // The button is enabled only while not saving, both names are non-blank, and the email
            // contains "@". For example, "a", "b", "a@b" enables it, while a last name of " " or an
            // email of "ab" disables it. A click only sets saving to true.
            KobiButton(
                { saving.value = true },
                Modifier.fillMaxWidth(),
                !saving.value && firstName.value.isNotBlank() && lastName.value.isNotBlank() && email.value.contains("@"),
            ) { Text("Kaydet") }
        }
    }
}
