/*
 * Chooses the save button's caption from the saving and savedProduct states.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class SaveButtonLabel(private val saving: MutableState<Boolean>, private val savedProduct: MutableState<Long?>) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        // Saving takes priority: while saving is true the saving text shows even if a product id
        // exists. After a save, the caption offers a photo re-upload.
        SaveActionLabel(if (saving.value) "Kaydediliyor" else if (savedProduct.value != null) "Fotoğrafları yeniden yükle" else "Kaydet")
    }
}
