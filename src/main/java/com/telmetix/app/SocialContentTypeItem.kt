/*
 * Renders the content-type choice. Announcement is always offered, while Product and Feature are
 * added only when the model's matching branch flags are set. The picked value is written back into
 * contentTypeState.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

@Composable
@Suppress("UNUSED_PARAMETER")
private fun SocialContentTypeItem(enabled: Boolean, contentTypeState: MutableState<String>, model: JsonObject) {
  val contentTypeOptions = buildList {
    add("Announcement" to "Genel duyuru")
    if (branchFlag(model, "canChooseProduct")) add("Product" to "Ürün")
    if (branchFlag(model, "canChooseFeature")) add("Feature" to "uKobi özelliği")
  }
  SocialChoice("İçerik türü", contentTypeOptions, contentTypeState.value, enabled) { contentTypeState.value = it }
}
