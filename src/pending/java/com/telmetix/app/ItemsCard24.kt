/*
 * Renders the list item at an index as a full-width card, handing it with the shared photo image
 * map to `serviceTicketPhotoCard49`.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject

internal class ItemsCard24(
  private val items: List<Any?>,
  private val photoImages: MutableState<Map<String?, ByteArray?>?>,
) {
@Composable operator fun invoke(receiver: LazyItemScope, index: Int) {
  val x = items[index]
  // Each item must be a JsonObject; any other value, null included, makes this cast throw.
  val obj = x as JsonObject
  Card(Modifier.fillMaxWidth()) {
    serviceTicketPhotoCard49(obj, photoImages)
  }
}
}
