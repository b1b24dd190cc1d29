/*
 * Shows one product's gallery panel and increments the shared barcode revision counter each time
 * the panel's callback fires.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

@Composable private fun CatalogGalleryItem(id: Long, barcodeRevision: MutableIntState) {
    ProductGalleryPanel(id, { barcodeRevision.intValue = barcodeRevision.intValue + 1 })
}
