/*
 * Shows a preview button and a save button for a service SMS template form, both disabled while
 * busyState is true. Either click builds a request from form.rowVersion and the current
 * valuesState map and sends it with form.token through runRequest, which shares busyState and
 * errorState. The returned form goes to setForm only while isCurrent(identity, origin) still
 * holds.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceSmsForm
import kotlinx.coroutines.CoroutineScope

internal class ServiceSmsActions(
    private val form: ServiceSmsForm,
    private val valuesState: MutableState<Map<String, String>>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val formState: MutableState<ServiceSmsForm?>,
    private val coroutine: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            OutlinedButton(
                onClick = { submit(true) },
                enabled = !busyState.value,
                content = { Text("Önizle") },
            )
            Button(
                onClick = { submit(false) },
                enabled = !busyState.value,
                content = { Text("Kaydet") },
            )
        }
    }

    // Sends the edited templates; a preview request does not commit the returned form as saved.
    private fun submit(preview: Boolean) {
        // Each valuesState entry becomes one string property of templates, so values {a: x} give
        // the body {input: {rowVersion, templates: {a: x}}, preview}.
        val input = JsonObject().apply {
            addProperty("rowVersion", form.rowVersion)
            add("templates", JsonObject().also { templates ->
                valuesState.value.forEach { (key, value) -> templates.addProperty(key, value) }
            })
        }
        runRequest(coroutine, busyState, identity, origin, errorState) {
            val saved = ApiProvider.api.saveServiceSmsTemplates(
                form.token,
                JsonObject().apply {
                    add("input", input)
                    addProperty("preview", preview)
                }
            )
            // When isCurrent fails for identity and origin, the reply is dropped, and formState
            // and valuesState stay untouched.
            if (isCurrent(identity, origin)) {
                // The last argument is true only for a save and false for a preview.
                setForm(formState, valuesState, saved, preview.not())
            }
        }
    }
}
