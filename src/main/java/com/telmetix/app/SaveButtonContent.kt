/*
 * Picks the save button's label from reset: true gives "KM sıfırla", false gives "Kaydet", both
 * passed to SaveActionLabel.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.SaveButtonContent(reset: Boolean) {
      SaveActionLabel(
          text = if (reset) {
            "KM sıfırla"
          } else {
            "Kaydet"
          }
      )
}
