/*
 * Composable lazy-list row that shows the JSON object's email text under the E-posta label via
 * DetailRow.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class EmailRow(private val c: JsonObject) { @Composable operator fun invoke(itemScope: LazyItemScope) { DetailRow("E-posta", c.text("email")) } }
