package com.telmetix.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.telmetix.app.data.SmsIntegrationState

/*
 * Small pieces the admin screens name and no file declares, written from their callers.
 */

/** The element's text; a missing, null or blank value gives [fallback]. */
internal fun JsonElement?.asText(fallback: String = ""): String =
    this?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() } ?: fallback

internal fun JsonElement?.asJson(): JsonObject = this?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()

internal fun JsonElement?.asLongId(): Long? = asText().toLongOrNull()

@Composable
internal fun LoadingBody() {
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

@Composable
internal fun BackIcon(back: () -> Unit, busy: Boolean) {
    IconButton(onClick = back, enabled = !busy) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geri") }
}

/** The file name the save picker suggests for the gateway APK. */
internal fun smsApkFileName(state: SmsIntegrationState): String = state.apkName.ifBlank { "sms.apk" }
