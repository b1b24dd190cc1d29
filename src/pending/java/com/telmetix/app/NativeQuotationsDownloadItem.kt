/*
 * Renders the item at an index as a text button whose click action is built from that JSON item, a
 * launcher that takes a String and returns a nullable Uri, and the downloading flag.
 */
package com.telmetix.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private class NativeQuotationsDownloadItem(
    private val items: List<JsonObject>,
    private val download: ManagedActivityResultLauncher<String, Uri?>,
    private val downloading: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        // Only busy gates the button; downloading is handed to the action, and reading busy.value
        // redraws the button when it flips.
        TextButton(
            onClick = NativeQuotationsDownloadAction(
                item = items[index],
                download = download,
                downloading = downloading,
            ),
            enabled = !busy.value,
            content = NativeQuotationsDownloadLabel(item = items[index]),
        )
    }
}
