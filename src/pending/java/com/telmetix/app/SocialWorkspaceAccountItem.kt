/*
 * Shows one social provider from JSON as a list item with an expandable form for editing its
 * credentials. Edit fields are seeded from the provider object and reset whenever a different
 * provider is passed. Saving hands the edited fields, together with the shared screen states, to
 * submit under "/accounts", then clears the secret. The channel decides which identifier key is
 * read and sent.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText

import kotlinx.coroutines.CoroutineScope

private class SocialWorkspaceAccountItem(
    private val provider: JsonObject,
    private val enabled: Boolean,
    private val scope: MobileSessionScope,
    private val coroutine: CoroutineScope,
    private val access: MutableState<JsonObject?>,
    private val saving: MutableState<Boolean>,
    private val origin: String,
    private val error: MutableState<String?>,
    private val message: MutableState<String?>,
    private val data: MutableState<JsonObject?>,
    private val reload: MutableIntState,
    private val page: MutableState<SocialPage>,
    private val draftId: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // account becomes null when the key is absent or not a JSON object, and AccountSupporting
        // then receives null.
        val account = provider.get("account")?.takeIf(JsonElement::isJsonObject)?.asJsonObject
        ListItem(
            headlineContent = { AccountHeadline(provider) },
            supportingContent = { AccountSupporting(account) },
        )
        val channel = sText(provider, "channel")
        // For example, "LinkedIn" maps to organizationId, while any other channel, including a
        // missing one, maps to instagramConfigurationId. The same key both prefills the field and
        // names it in the saved payload.
        val identifierField = if (channel == "LinkedIn") "organizationId" else "instagramConfigurationId"
        // open is remembered without keys, so the expanded state survives a provider change.
        val open = remember { mutableStateOf(false) }
        // Keyed on provider, so a new provider object discards unsaved edits and re-reads the
        // value from JSON.
        val clientId = remember(provider) { mutableStateOf(sText(provider, "clientId")) }
        val apiVersion = remember(provider) { mutableStateOf(sText(provider, "apiVersion")) }
        val identifier = remember(provider) { mutableStateOf(sText(provider, identifierField)) }
        // The secret is never prefilled and is cleared whenever the provider changes.
        val secret = remember(provider) { mutableStateOf("") }
        TextButton(
            onClick = { open.value = !open.value }
        ) {
            Text("Gelişmiş ayarları düzenle")
        }
        // The fields are composed only while expanded, but their values live in the remembered
        // states above, so collapsing keeps unsaved edits.
        if (open.value) {
            SocialText(
                "Uygulama kimliği",
                clientId.value,
                enabled
            ) { clientId.value = it }
            SocialText(
                "API sürümü",
                apiVersion.value,
                enabled
            ) { apiVersion.value = it }
            SocialText(
                if (channel ==
                    "LinkedIn"
                 ) {
                    "Kuruluş kimliği"
                } else {
                    "Instagram yapılandırma kimliği"
                },
                identifier.value,
                enabled
            ) { identifier.value = it }
            // PasswordVisualTransformation masks only the display; the state still holds the plain
            // text until it is cleared.
            OutlinedTextField(
                value = secret.value,
                onValueChange = { secret.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled,
                singleLine = true,
                label = { Text("Uygulama sırrı") },
                visualTransformation = PasswordVisualTransformation(),
            )
            // Only one identifier key is sent, chosen by identifierField. The secret is cleared as
            // soon as submit returns, so saving again means typing it again.
            Button(
                onClick = {
                    submit(
                        scope,
                        coroutine,
                        access,
                        saving,
                        origin,
                        error,
                        message,
                        data,
                        reload,
                        page,
                        draftId,
                        "/accounts",
                        listOf(
                            "channel" to channel,
                            "clientId" to clientId.value,
                            "apiVersion" to apiVersion.value,
                            identifierField to identifier.value,
                            "clientSecret" to secret.value
                        )
                    )
                    secret.value = ""
                },
                enabled = enabled
            ) {
                Text("Hesap kimliklerini kaydet")
            }
        }
    }
}
