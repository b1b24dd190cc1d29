/*
 * Builds the lazy-list item for a rendered label preview: the bitmap scaled to full width but no
 * taller than 480dp, a line with the page count, and a print button. The button's click handler is
 * a PrintLabelAction given this item scope, the context, the preview and the shared error state,
 * so a failed print shows up through errorState instead of escaping the click.
 */
package com.telmetix.app

import android.content.Context

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp

/**
 * The same preview and error state must reach the print action, which reports its failures through
 * errorState.
 */
private fun PreviewItem(
    currentPreview: LabelPreview,
    context: Context,
    errorState: MutableState<String?>,
): @Composable LazyItemScope.() -> Unit =
    {
        Image(
            currentPreview.bitmap.asImageBitmap(),
            "Teklif önizlemesi",
            modifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = 480.dp),
        )
        Text("${currentPreview.pages} sayfa")
        Button(
            onClick =
                PrintLabelAction(
                    this,
                    context,
                    currentPreview,
                    errorState,
                ),
            content = { Text("Yazdır") },
        )
    }
