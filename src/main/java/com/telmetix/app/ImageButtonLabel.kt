/*
 * Renders a button label chosen by whether an image is currently held.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Suppress("FunctionNaming")
private class ImageButtonLabel(
    private val image: MutableState<ByteArray?>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading the state here recomposes the label whenever the image is set or cleared.
        Text(if (image.value == null) "Görsel seç" else "Görseli değiştir")
    }
}
