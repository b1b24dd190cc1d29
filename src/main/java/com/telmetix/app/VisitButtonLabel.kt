/*
 * Renders the visit button's row text: continue-visit wording when current is true, start-visit
 * wording otherwise.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class VisitButtonLabel(private val current: Boolean) { @Composable fun RowScope.Content() { Text(if (current) "Ziyarete devam et" else "Ziyaret başlat") } }
