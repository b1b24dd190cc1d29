/*
 * Picks the save button caption according to the mode.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each call returns a new lambda, and a true classic flag picks the first of two fixed Turkish
 * captions.
 */
internal fun recordButtonLabel(classic: Boolean): @Composable RowScope.() -> Unit = {
    Text(if (classic) "Satırı kayda hazırla" else "Ürün fiyatını kaydet")
}
