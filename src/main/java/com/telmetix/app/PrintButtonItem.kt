/*
 * Shows the filled, full-width "Yazdır" button of a document screen. Each click goes to a
 * PrintClickAction that carries the document's kind, title, JSON body, id and the printing state.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.design.KobiButton

internal class PrintButtonItem(
    private val kind: DocumentKind,
    private val context: Context,
    private val title: String,
    private val d: JsonObject,
    private val id: Long,
    private val printing: MutableState<BusinessPrintRoute?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val shape: RoundedCornerShape = RoundedCornerShape(15.dp)
        // The action is built again on every recomposition rather than remembered, so it always
        // holds the current constructor values. No enabled flag is passed, so nothing here
        // disables the button.
        KobiButton(
            PrintClickAction(kind, context, title, d, id, printing),
            Modifier.fillMaxWidth().height(52.dp),
            shape = shape,
        ) {
            Text("Yazdır", fontWeight = FontWeight.Bold)
        }
    }
}
