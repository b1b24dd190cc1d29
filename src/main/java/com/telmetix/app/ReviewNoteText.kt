/*
 * A composable that shows the row's reviewNote field as plain text, read through sText.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

internal class ReviewNoteText(
    private val row: JsonObject,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Text(row.sText("reviewNote"))
    }
}
