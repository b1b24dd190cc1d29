/*
 * Composable row content that shows the product row's name.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

private class ProductNameLabel(private val row: JsonObject) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        // Expects the row to carry a string "name" member.
        Text(row.get("name").asString)
    }
}
