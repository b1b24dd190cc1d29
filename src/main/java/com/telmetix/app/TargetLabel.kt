/*
 * Builds a row label that joins the target name from quotationTargets with the row's
 * displayNumber, using " · " between them. A cancelled row also gets " · İptal", giving "<target>
 * · <number> · İptal".
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.google.gson.JsonObject
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

private fun TargetLabel(
    row: JsonObject,
): @Composable RowScope.() -> Unit =
    {
        val targetLabel = quotationTargets[row.sId("target")]
        val displayNumber = row.sText("displayNumber")
        val suffix = if (row.sBool("cancelled")) " · İptal" else ""
        Text("$targetLabel · $displayNumber$suffix")
    }
