/*
 * Draws the item at an index in a full-width card through `serviceTicketDetailCard16`; every item
 * must be a JsonObject, or the cast throws.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject

internal class ItemsCard4(private val items: List<Any?>) {
@Composable operator fun invoke(receiver: LazyItemScope, index: Int) {
  val x = items[index]
  val obj = x as JsonObject
  Card(Modifier.fillMaxWidth()) {
    serviceTicketDetailCard16(obj)
  }
}
}
