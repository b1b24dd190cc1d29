/*
 * Shows a saved-image message and a button that opens the system share chooser. The chooser sends
 * the image's URI as a PNG stream.
 */
package com.telmetix.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.telmetix.design.KobiTextButton

internal class SavedImageItem(
    private val context: Context,
    private val uri: Uri,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        Text("Görsel kaydedildi.")
        KobiTextButton(
            onClick = {
                context.startActivity(
                    Intent.createChooser(
                        Intent(Intent.ACTION_SEND).apply {
                            type = "image/png"
                            putExtra(Intent.EXTRA_STREAM, uri)
                            // This flag grants read access to the URI, which lets the app picked
                            // in the chooser open it.
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        },
                        "Görseli paylaş",
                    ),
                )
            },
        ) {
            Text("Paylaş veya kaydet")
        }
    }
}
