/*
 * Button label that reads busy.value during composition, so it recomposes and switches between the
 * in-progress and prompt texts.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class KobiButtonLabel(private val busy: MutableState<Boolean>) {
    @Composable
    fun RowScope.Label() {
        Text(if (busy.value) "Okunuyor..." else "Ürünleri oku")
    }
}
