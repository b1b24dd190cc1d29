/*
 * Renders the label options form for one product and its selected products, and triggers the draft
 * label render. Every piece of Compose state is passed in by the caller, so each change made here
 * is visible to the rest of the screen, including the preview item. Any option change clears both
 * preview and error, so a preview shown later always matches the current settings. The draft
 * button launches LabelService.generate on the given coroutine scope. While it runs, busy disables
 * every control, and then either the preview or the error message is stored.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ProductLabelItemContent(
    private val selectedIds: List<Long>,
    private val info: JsonObject,
    private val preview: MutableState<LabelPreview?>,
    private val error: MutableState<String?>,
    private val fields: MutableState<Set<String>>,
    private val paper: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val size: MutableState<String>,
    private val direction: MutableState<String>,
    private val copies: MutableState<String>,
    private val scope: CoroutineScope,
    private val id: Long,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val context: Context,
) {
    @Composable
    fun LazyItemScope.invoke() {
        if (selectedIds.isNotEmpty()) {
            // Counts rows in the company info's products array whose barcode is blank. For
            // example, 5 selected products with 2 blank barcodes gives 2, which triggers the
            // warning below only when the barcode field is ticked.
            val withoutBarcode = info.sRows("products").count { it.sText("barcode").isBlank() }
            Text("${selectedIds.size} ürün seçildi")
            if ("barcode" in fields.value && withoutBarcode > 0) Text("$withoutBarcode üründe barkod yok. Bu ürünler baskıya alınmaz.")
        }
        LabelChoice(
            "Kâğıt tipi",
            paper.value,
            mapOf("roll" to "Rulo etiket", "a5" to "A5", "a4" to "A4", "a3" to "A3"),
            enabled = !busy.value,
        ) {
            paper.value = it
            // Clearing the preview forces a new draft before printing, so nothing rendered with
            // the old paper type can be printed.
            preview.value = null
            error.value = null
        }
        LabelChoice("Etiket boyutu", size.value, labelSizes, enabled = !busy.value) {
            size.value = it
            preview.value = null
            error.value = null
        }
        LabelChoice(
            "Yön",
            direction.value,
            mapOf("auto" to "Otomatik", "portrait" to "Dikey", "landscape" to "Yatay"),
            enabled = !busy.value,
        ) {
            direction.value = it
            preview.value = null
            error.value = null
        }
        // The copies field is offered only for roll paper; every other paper type prints exactly
        // one copy, as the count below shows.
        if (paper.value == "roll") OutlinedTextField(
            copies.value,
            { copies.value = it; preview.value = null; error.value = null },
            enabled = !busy.value,
            label = { Text("Kopya sayısı") },
        )
        // Only offer fields the company info can actually fill
        labelFields.forEach { (key, title) ->
            val available = when (key) {
                "code" -> info.sBool("showSystemCode")
                "social" -> info.sRows("social").isNotEmpty()
                "address", "logo", "email", "phone" -> info.sText(key).isNotBlank()
                else -> true
            }
            if (available) Row(verticalAlignment = Alignment.Top) {
                Checkbox(
                    key in fields.value,
                    {
                        // Because fields is a set, adding a key twice or removing an absent one
                        // leaves it unchanged.
                        fields.value = if (it) fields.value + key else fields.value - key
                        preview.value = null
                        error.value = null
                    },
                    enabled = !busy.value,
                )
                Text(title, Modifier.padding(top = 14.dp))
            }
        }
        // A non-numeric or empty copies text gives null, for example "abc" gives null while "3"
        // gives 3. A null count falls outside 1..500, so the button stays disabled.
        val count = if (paper.value == "roll") copies.value.toIntOrNull() else 1
        // The button is enabled only when nothing is running, the count is between 1 and 500, and
        // at least one field is ticked.
        Button(
            {
                scope.launch {
                    busy.value = true
                    // runCatching turns any failure from generate into a user message through
                    // labelError instead of letting it escape the coroutine.
                    runCatching {
                        LabelService.generate(
                            id,
                            selectedIds,
                            count,
                            paper.value,
                            size.value,
                            direction.value,
                            fields.value,
                            identity,
                            origin,
                            context,
                        )
                    }
                        .onSuccess { preview.value = it; error.value = null }
                        .onFailure { preview.value = null; error.value = labelError(it) }
                    // This line runs after both success and failure, because runCatching swallows
                    // the exception, so the controls are always re-enabled.
                    busy.value = false
                }
            },
            enabled = !busy.value && count in 1..500 && fields.value.isNotEmpty(),
        ) { Text("Taslak rapor") }
    }
}
