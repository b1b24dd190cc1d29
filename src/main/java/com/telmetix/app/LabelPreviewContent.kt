/*
 * Adds one lazy-list item that shows a generated label preview and lets the user print it. The
 * bitmap fills the width but is capped at 420 dp tall, with the page count below it and a print
 * button.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp

internal fun LazyListScope.labelPreview(
    value: LabelPreview,
    context: Context,
    error: MutableState<String?>,
) {
    item {
        Image(
            value.bitmap.asImageBitmap(),
            "Etiket baskı önizlemesi",
            Modifier.fillMaxWidth().heightIn(max = 420.dp),
        )
        Text("${value.pages} sayfa")
        // PrintLabelAction is handed the same error state, so a failed print shows wherever the
        // caller displays that state.
        Button(PrintLabelAction(this, context, value, error)) { Text("Yazdır") }
    }
}
