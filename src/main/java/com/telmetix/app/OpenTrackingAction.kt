/*
 * Click handler that opens the address's /takip page, discarding any exception the URI handler
 * throws.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.platform.UriHandler

private class OpenTrackingAction(
  private val column: ColumnScope,
  private val uri: UriHandler,
  private val address: String,
) : () -> Unit {
  override
  fun invoke() {
    runCatching { uri.openUri("$address/takip") }
  }
}
