/*
 * Renders one quotation inside a lazy list: summary lines built from the quote and values JSON,
 * then action buttons shown according to the quote's permission flags and its numeric status.
 * Buttons do not change the quote directly. They set the caller's MutableState holders (editing,
 * decision, link, preview), or they start requests through work, which receives the shared busy
 * and error states.
 */
package com.telmetix.app

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText
import kotlinx.coroutines.CoroutineScope

@Composable
private fun LazyItemScope.QuoteItem(
  quote: JsonObject,
  values: JsonObject,
  status: Int,
  record: Long,
  context: Context,
  identity: MobileSessionScope,
  origin: String,
  preview: MutableState<LabelPreview?>,
  scope: CoroutineScope,
  busy: MutableState<Boolean>,
  error: MutableState<String?>,
  editing: MutableState<Boolean>,
  data: MutableState<JsonObject>,
  link: MutableState<String?>,
  decision: MutableState<Boolean>,
) {
  Text("${sText(quote, "number")} · V${sId(quote, "revision")} · ${sText(quote, "statusName")}")
  Text("${sText(values, "customerName")} · ${sText(values, "date")} – ${sText(values, "validUntil")}")
  Text("Toplam · ${sText(values, "total")} ${sText(values, "currency")}")
  // Blank or whitespace-only notes add no Text row at all.
  sText(values, "notes").takeIf { it.isNotBlank() }?.let { Text(it) }
  // Request buttons are disabled while busy.value is true, so a second request cannot start from
  // them during one in flight.
  TextButton(onClick = openPreviewAction(record, context, identity, origin, preview, scope, busy, error), enabled = !busy.value) {
    Text("PDF önizle")
  }
  if (sBool(quote, "canEdit")) TextButton(onClick = { editing.value = true }) { Text("Teklifi düzenle") }
  // Publishing is offered only for status 1 or 5, while link creation and decisions below require
  // status 2.
  if (sBool(quote, "canPublish") && status in setOf(1, 5)) {
    Button(onClick = { work(scope, busy, identity, origin, error, publishQuote(record, quote, identity, origin, data)) }, enabled = !busy.value) {
      Text("Yayınla")
    }
  }
  if (status == 2 && sBool(quote, "canPublish")) {
    TextButton(onClick = {
      work(scope, busy, identity, origin, error) {
        val response = ApiProvider.api.quotationLink(record, sText(quote, "token"))
        // The url is stored only when current(identity, origin) is true after the call returns.
        if (current(identity, origin)) link.value = sText(response, "url")
      }
    }, enabled = !busy.value) { Text("Paylaşım linki oluştur") }
  }
  // The share button appears only once a non-blank link exists and opens the system chooser with a
  // plain-text send intent.
  link.value?.takeIf { it.isNotBlank() }?.let { url ->
    TextButton(onClick = {
      context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url), "Bağlantıyı paylaş"))
    }) { Text("Linki paylaş") }
  }
  if (status == 2 && sBool(quote, "canDecide")) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
      // The decision flag records true for approval and false for rejection.
      TextButton(onClick = { decision.value = true }, enabled = !busy.value) { Text("Onaylat") }
      TextButton(onClick = { decision.value = false }, enabled = !busy.value) { Text("Reddet") }
    }
  }
}
