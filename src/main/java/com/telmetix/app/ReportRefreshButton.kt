/*
 * Shows a full-width refresh button that adds one to a caller-owned Int state on each click, so
 * anything keyed on that state sees a new value per press.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.telmetix.design.KobiButton

internal class ReportRefreshButton(private val refresh: MutableState<Int>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) { KobiButton(onClick = { refresh.value += 1 }, modifier = Modifier.fillMaxWidth()) { Text("Yenile") } }
}
