/*
 * Shows the item at an index in a card coloured with `Surface`, passing it as a JsonObject to
 * `serviceTicketDetailCard52`.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class ItemsCard28(private val items: List<Any?>) {
@Composable operator fun invoke(receiver: LazyItemScope, index: Int) {
  val x = items[index]
  val obj = x as JsonObject
  Card(colors = CardDefaults.cardColors(containerColor = Surface)) {
    serviceTicketDetailCard52(obj)
  }
}
}
