/*
 * Composable lazy-list row that shows the JSON object's typeName text under the Tür label via
 * DetailRow.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class TypeRow(private val c: JsonObject) { @Composable operator fun invoke(itemScope: LazyItemScope) { DetailRow("Tür", c.text("typeName")) } }
