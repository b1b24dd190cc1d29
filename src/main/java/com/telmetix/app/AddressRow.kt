/*
 * Composable lazy-list row that shows the JSON object's address text under the Adres label via
 * DetailRow.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class AddressRow(private val c: JsonObject) { @Composable operator fun invoke(itemScope: LazyItemScope) { DetailRow("Adres", c.text("address")) } }
