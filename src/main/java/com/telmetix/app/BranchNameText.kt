/*
 * Composable content that shows a branch row's branchName field as plain text, using the row
 * captured when the object is built.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

private class BranchNameText(private val row: JsonObject) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(row.sText("branchName"))
    }
}
