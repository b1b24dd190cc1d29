package com.telmetix.app

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

/** The invoice a product's history card opened: its kind and uid, as the card hands them to openInvoice. */
data class CatalogItemAView(val kind: String, val uid: String)

// A tap on a history card: the invoice it names is kept as the open one, then opened.
internal fun openCatalogItemA(item: JsonObject, openInvoice: (String, String) -> Unit, embeddedInvoice: MutableState<CatalogItemAView?>) {
    val view = CatalogItemAView(item.text("kind"), item.text("uid"))
    embeddedInvoice.value = view
    openInvoice(view.kind, view.uid)
}

// A history card's text: the invoice number, then its date and the quantity it moved.
@Composable
internal fun CatalogItemBody(item: JsonObject) {
    Column(Modifier.padding(12.dp)) {
        Text(item.text("number"), fontWeight = FontWeight.SemiBold)
        Text("${item.text("date")} · ${item.text("quantity")}", color = Muted)
    }
}

// A detail card's text: the line's number and quantity beside the record's name.
@Composable
internal fun CatalogItemDetailBody(item: JsonObject, detail: JsonObject) {
    Column(Modifier.padding(12.dp)) {
        Text(item.text("number"), fontWeight = FontWeight.SemiBold)
        Text("${detail.text("name")} · ${item.text("quantity")}", color = Muted)
    }
}

// "İndir" on a day's image row: asks where to save the product's image of that day.
internal class ImageSaveClick(
    private val item: JsonObject,
    private val save: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val productId: Long,
    private val downloading: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        save.launch(
            Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/png")
                .putExtra(Intent.EXTRA_TITLE, "urun-$productId-${item.text("day")}.png"),
        )
    }
}
