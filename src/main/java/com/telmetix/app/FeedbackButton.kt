/*
 * Renders an outlined button as a lazy-list item; clicking it sets the shared showingFeedback
 * state to true, and nothing here sets it back.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.telmetix.design.KobiOutlinedButton

internal class FeedbackButton(
    private val showingFeedback: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) = KobiOutlinedButton(
        onClick = { showingFeedback.value = true },
    ) { Text("Geri Bildirim Gönder") }
}
