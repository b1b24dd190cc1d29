/*
 * Composable lazy-list row that shows the JSON object's phone text under the Telefon label via
 * DetailRow.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class PhoneRow(private val c: JsonObject) { @Composable operator fun invoke(itemScope: LazyItemScope) { DetailRow("Telefon", c.text("phone")) } }
