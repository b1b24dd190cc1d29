/*
 * Records which image is being downloaded, then opens the save-file launcher with a name built
 * from the product id and the image's day.
 */
package com.telmetix.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private class SocialImageDownloadAction(
    private val image: JsonObject,
    private val save: ManagedActivityResultLauncher<String, Uri?>,
    private val productId: Long,
    private val downloading: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        downloading.value = image.get("id").asString
        // For productId 42 and day "3", the suggested name is sosyal-medya-42-3.png.
        save.launch("sosyal-medya-$productId-${image.get("day").asString}.png")
    }
}
