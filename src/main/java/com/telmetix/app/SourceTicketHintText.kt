/*
 * Shows a small muted hint whose wording depends on the source service ticket. With a ticket,
 * adding products is optional. Without one, saving needs the add-product button.
 */
package com.telmetix.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun SourceTicketHintText(sourceServiceTicketId: Long?) {
    Text(
        text = if (sourceServiceTicketId != null) "Ürün eklemek isteğe bağlıdır. Ürün eklemeden devam edebilirsiniz." else "Belgeyi kaydetmek için Ürün ekle butonunu kullanın.",
        color = Muted,
        style = MaterialTheme.typography.bodySmall
    )
}
