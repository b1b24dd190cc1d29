/*
 * Shows a progress bar and a label for the current generation stage, matching its name to one of
 * five fixed steps.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlin.ranges.coerceAtLeast

private class StageProgressItem(
    private val stage: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Content() {
        val stages = listOf("validating", "photo", "generating", "composing", "saving")
        val labels = listOf("Bilgi kontrolü", "Fotoğraf hazırlığı", "AI tasarımı", "Yazı ve mağaza yerleşimi", "Kayıt")
        // Unknown stage names give -1 from indexOf, which is raised to 0 and shown as the first
        // step.
        val index = stages.indexOf(stage.value).coerceAtLeast(0)
        // The current step counts as done: "composing" is index 3, giving 4/5 = 0.8.
        LinearProgressIndicator({ (index + 1) / 5f }, Modifier.fillMaxWidth())
        Text(labels[index])
    }
}
