/*
 * Draws the add-button label. It shows one text when the field key is seriesRows and another text
 * for every other key.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class BusinessFieldsAddButtonLabel(
    private val key: String,
) {
    @Composable
    fun invoke(scope: RowScope) {
        Text(if (key == "seriesRows") "Ebat ekle" else "Ürün / hizmet ekle")
    }
}
