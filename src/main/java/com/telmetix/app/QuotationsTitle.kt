/*
 * Shows the list title when id is null, otherwise the single-quotation title.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun QuotationsTitle(id: Long?) {
    Text(if (id == null) "Satış teklifleri" else "Satış teklifi")
}
