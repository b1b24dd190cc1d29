/*
 * Renders the voucher cancellation form and, on confirm, records a cancel request in the caller's
 * pending state instead of sending anything itself. The reason field, error banner and buttons all
 * read the shared reason, pending, error and saving states. Nothing here sends the request or
 * resets saving, so that is left to whoever holds these states.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton

import java.util.UUID

@Composable internal fun AccountVoucherCancelContent(
    v: JsonObject,
    close: () -> Unit,
    reason: MutableState<String>,
    pending: MutableState<Pair<String, Map<String, Any?>>?>,
    error: MutableState<String?>,
    saving: MutableState<Boolean>
) {
    Column(
        Modifier
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("Dekontu İptal Et", fontSize = 21.sp, fontWeight = FontWeight.Black)
        Text(
            "${money(text(v, "amountTry"), "TRY")} tutarlı dekont için cari ve varsa kasa ters kaydı birlikte oluşturulur. Eski kayıt korunur."
        )
        // The reason is locked once a request is pending so retries send the same body.
        OutlinedTextField(
            reason.value,
            { reason.value = it },
            Modifier.fillMaxWidth(),
            enabled = pending.value == null,
            label = { Text("İptal gerekçesi") }
        )
        error.value?.let { ErrorBanner(it) }
        KobiButton(
            {
                // A retry reuses the stored pair unchanged. Only the first press builds one, with
                // a key UUID and a separate operationId UUID in the body, and with the reason
                // trimmed: "  wrong amount " becomes "wrong amount".
                val existing = pending.value
                val (id, body) = existing
                    ?: (UUID.randomUUID().toString() to mapOf(
                        "operationId" to UUID.randomUUID().toString(),
                        "reason" to reason.value.trim()
                    ))
                pending.value = id to body
                saving.value = true
                // Clearing the error hides the banner until a new failure is reported.
                error.value = null
            },
            Modifier.fillMaxWidth(),
            enabled = reason.value.isNotBlank() && !saving.value
        ) {
            Text(if (saving.value) "İptal uygulanıyor…" else if (pending.value == null) "Dekontu iptal et" else "Aynı iptal talebini tekrar dene")
        }
        // Closing is blocked while a request is in flight.
        KobiOutlinedButton(close, Modifier.fillMaxWidth(), enabled = !saving.value) { Text("Vazgeç") }
    }
}
