package com.telmetix.app

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.FinanceSmsForm
import com.telmetix.app.data.KobiSalesApi
import com.telmetix.app.data.ServiceSettingsResult
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton

// The finance SMS settings screen's look and its save, written from FinanceSmsScreen's calls.

@Composable
internal fun ScreenTitle(title: String) = Text(title)

/** Back, refused while an action runs. */
@Composable
internal fun ReturnIcon(back: () -> Unit, busy: Boolean) =
    IconButton(onClick = back, enabled = !busy) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geri") }

@Composable
internal fun PrimaryButton(text: String, icon: ImageVector, enabled: Boolean = true, onClick: () -> Unit) =
    KobiButton(onClick, Modifier.fillMaxWidth(), enabled) { Icon(icon, null, Modifier.size(18.dp)); Spacer(Modifier.width(8.dp)); Text(text) }

@Composable
internal fun SecondaryButton(text: String, icon: ImageVector, enabled: Boolean = true, onClick: () -> Unit) =
    KobiOutlinedButton(onClick, Modifier.fillMaxWidth(), enabled) { Icon(icon, null, Modifier.size(18.dp)); Spacer(Modifier.width(8.dp)); Text(text) }

/** The shown values to save, with the token (and row version) of the form they were read from. */
internal class FinanceSmsSave(val token: String, val body: JsonObject)

internal fun FinanceSmsForm.saveValues(values: Map<String, String>) = FinanceSmsSave(token, JsonObject().apply {
    rowVersion?.let { addProperty("rowVersion", it) }
    values.forEach { (key, value) -> addProperty(key, value) }
})

internal suspend fun KobiSalesApi.saveFinanceSmsForm(save: FinanceSmsSave): ServiceSettingsResult = saveFinanceSms(save.token, save.body)

internal object FineSmsKeys {
    fun commercialSettingsMessage(result: ServiceSettingsResult): String = result.message
}
