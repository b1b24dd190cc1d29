/*
 * Composable list item that always shows an SMS records button, then either a settings prompt or
 * template guidance depending on the current form. Both button actions are built from the same
 * linkState and remembered with it as key, so they are rebuilt only when a different state object
 * is passed.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.telmetix.app.data.ServiceSmsForm

private class ServiceSmsStatusItem(
    private val linkState: MutableState<Pair<String, String>?>,
    private val formState: MutableState<ServiceSmsForm?>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        val openLink = remember(linkState) { openLinkAction(linkState) }
        TextButton(onClick = openLink) { Text("SMS kayıtları") }
        val form = formState.value
        // The form is read on each recomposition; a null form falls to the guidance branch, and
        // only a form flagged missingSettings shows the prompt and settings button.
        if (form != null && form.missingSettings) {
            Text(text = "Önce aktif şubede Servis Ayarları kaydedilmelidir.")
            val editSettings = remember(linkState) { editSettingsAction(linkState) }
            TextButton(onClick = editSettings) { Text("Servis Ayarları") }
        } else {
            Text(text = "Doğrulamada {Kod}, servis mesajlarında {FisNo}, ziyaret planında ayrıca {Tarih} zorunludur. Boş alan varsayılan metne döner. {Firma} servis adıdır. Önizleme SMS göndermez.")
        }
    }
}
