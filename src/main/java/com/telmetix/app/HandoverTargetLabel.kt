/*
 * Composable label showing the name of the targets entry whose id equals the selected target.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

class HandoverTargetLabel(private val targets: List<JsonObject>,
    private val target: MutableState<Long?>) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // If no entry's id equals target.value, the fixed fallback text is shown instead.
        Text(targets.firstOrNull { it.sId("id") == target.value }?.sText("name")
            ?: "Teslim kasası")
    }
}
