/*
 * Draws one row of a lazy list: the day and ratio of a JSON entry, with a download button beside
 * it. The button's click is an ImageSaveClick built from that entry, the launcher, the product id
 * and the downloading flag. The button is disabled while the shared busy flag is true.
 */
package com.telmetix.app

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import com.telmetix.design.KobiButton

private class ItemRowContent(
    private val items: List<Any?>,
    private val busy: MutableState<Boolean>,
    private val save: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val productId: Long,
    private val downloading: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if the entry is not a JsonObject, and index must lie within items.
        val item = items[index] as JsonObject
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Both fields must be present, because get returns null for a missing key and asString
            // then fails.
            Text("${item.get("day").asString} · ${item.get("ratio").asString}")
            KobiButton(ImageSaveClick(item, save, productId, downloading), enabled = !busy.value) {
                Text("İndir")
            }
        }
    }
}
