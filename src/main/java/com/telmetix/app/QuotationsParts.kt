package com.telmetix.app

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The quotation statuses the list filters by, in menu order; "" is every status. */
val statusLabels: Map<String, String> = linkedMapOf("" to "Tümü", "1" to "Taslak", "2" to "Yanıt bekliyor", "3" to "Onaylandı", "4" to "Reddedildi", "5" to "Revize")

/** A date field of a filter row: the shared date picker, sized by the row. */
@Composable
fun DatePickerField(label: String, value: String, onValueChange: (String) -> Unit, required: Boolean, modifier: Modifier = Modifier) {
    Box(modifier) { DateField(value, if (required) "$label *" else label, onValueChange) }
}

/** Uploads the picked file to the quotation and returns the record as reloaded after it. */
internal suspend fun quotationUpload(record: Long, quote: JsonObject, context: Context, uri: Uri): JsonObject {
    val payload = withContext(Dispatchers.IO) { quotationUploadPayload(context, uri, quote) }
    ApiProvider.api.addQuotationFile(record, quote.sText("token"), payload)
    return ApiProvider.api.nativeQuotation(record)
}
