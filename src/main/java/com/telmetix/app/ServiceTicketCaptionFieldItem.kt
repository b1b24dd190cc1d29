/*
 * Shows the photo caption text field, bound to the shared photoCaption state and editable unless
 * work is busy or pending.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class ServiceTicketCaptionFieldItem(
    private val photoCaption: MutableState<String>,
    private val hasPendingWork: Boolean,
    private val busy: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope, ) {
        // Reading the state here makes the field recompose when the caption changes, including
        // after the change handler truncates it.
        val caption = photoCaption.value
        // Remembered per photoCaption object, so the same handler instance is passed across
        // recompositions.
        val onCaptionChange =
            remember(photoCaption) {
                ServiceTicketCaptionChange(photoCaption)
            }
        OutlinedTextField(
            modifier = Modifier.fillMaxWidth(),
            value = caption,
            onValueChange = onCaptionChange,
            label = { Text("Fotoğraf açıklaması") },
            enabled = !busy.value && !hasPendingWork
        )
    }
}
