/*
 * Bundles one page of inventory rows, its paging and load state, and the callbacks that re-query.
 */
package com.telmetix.app

import com.google.gson.JsonObject

data class InventoryPage(
  val rows: List<JsonObject>,
  val current: Int,
  val pages: Int,
  val total: Long,
  val loading: Boolean,
  val error: String?,
  val search: (String) -> Unit,
  val goTo: (Int) -> Unit,
)
