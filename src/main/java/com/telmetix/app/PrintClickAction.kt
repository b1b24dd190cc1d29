/*
 * Handles a print click in two steps. It first turns the document kind into a path segment, then
 * either prints the JSON body locally or stores a print route in printing.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileUsageMode
import com.telmetix.app.data.MobileUsagePolicy

internal class PrintClickAction(
    private val kind: DocumentKind,
    private val context: Context,
    private val title: String,
    private val d: JsonObject,
    private val id: Long,
    private val printing: MutableState<BusinessPrintRoute?>,
) : Function0<Unit> {
    override fun invoke() {
        // The when has no else branch, so adding a DocumentKind requires a matching branch here.
        // For example, SalesInvoice with id 42 gives "/satis-faturalari/42/yazdir".
        val url: String =
            when (kind) {
                DocumentKind.Order -> "satis-siparisleri"
                DocumentKind.Delivery -> "satis-irsaliyeleri"
                DocumentKind.SalesInvoice -> "satis-faturalari"
                DocumentKind.SalesReturn -> "satis-iadeleri"
                DocumentKind.PurchaseInvoice -> "alis-faturalari"
                DocumentKind.Collection -> "tahsilatlar"
            }
        // Offline mode prints locally; otherwise the server-side print page is opened.
        if (MobileUsagePolicy.mode.value == MobileUsageMode.Offline) {
            printDocument(context, title, d)
        } else {
            // printing is written only on this branch, and the route is built with an empty
            // parameter map.
            printing.value = businessPrintRoute("/" + url + "/" + id + "/yazdir", emptyMap())
        }
    }
}
