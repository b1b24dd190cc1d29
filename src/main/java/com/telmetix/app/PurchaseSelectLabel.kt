/*
 * Renders a row label from a product's manufacturerCode and name, dropping blank parts and joining
 * the rest with a middle dot.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

private class PurchaseSelectLabel(
    private val p: JsonObject
){

    @Composable
    operator fun RowScope.invoke() {
                        // With code "A1" and name "Bolt" the label is "A1 · Bolt"; with a blank
                        // name it is just "A1".
                        Text(
                            listOf(
                                s(p, "manufacturerCode"),
                                s(p, "name")
                            ).filter { it.isNotBlank() }.joinToString(" · ")
                        )
    }

}
