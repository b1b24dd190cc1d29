/*
 * Displays the personnelName field of a JSON row as plain text in a composable.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

internal class PersonnelNameText(private val row: JsonObject) {
    @Composable
    operator fun invoke() = Text(row.sText("personnelName"))
}
