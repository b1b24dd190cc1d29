/*
 * Shows a fixed map heading while the map state is true, and otherwise the given title.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun TextOrChart(title: String, mapOpen: MutableState<Boolean>) {
    Text(text = if (mapOpen.value) "Aktivite haritası" else title)
}
