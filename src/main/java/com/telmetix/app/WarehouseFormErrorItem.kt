/*
 * Shows a warehouse form error message as a banner item.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.WarehouseFormErrorItem(message: String) {
    ErrorBanner(message)
}
