/*
 * Composable button label reading busy state: one caption while busy is true, another otherwise;
 * the RowScope parameter is unused.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ConfirmButtonLabel(private val busy: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(if (busy.value) "Kaydediliyor" else "Onayla")
    }
}
