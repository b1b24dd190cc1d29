/*
 * Builds a RowScope composable label showing the quotationTargets entry for a code, followed by
 * "oluştur".
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal fun CreateTargetLabel(
    code: Long,
): @Composable RowScope.() -> Unit =
    {
        Text("${quotationTargets[code]} oluştur")
    }
