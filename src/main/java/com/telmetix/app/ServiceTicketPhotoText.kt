/*
 * Composable list item content showing one hint line that depends on whether photo bytes are held.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ServiceTicketPhotoText(
  private val photoBytes: MutableState<ByteArray?>,
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(itemScope: LazyItemScope) {
        // Reading photoBytes.value here ties the text to that state: null shows the size and count
        // limits, and any value shows the saved-photo notice.
        Text(
            if (photoBytes.value == null) "En fazla 5 MB JPEG veya PNG; fiş başına 10 fotoğraf." else "Fotoğraf seçildi. Kaydettiğinizde fiş geçmişinde korunur.",
            color = Muted
        )
    }

}
