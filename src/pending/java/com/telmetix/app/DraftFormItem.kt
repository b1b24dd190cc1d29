/*
 * Renders the draft editor inside a lazy list item, with post text, an optional publish date and
 * time, image pick and remove controls, and a save button. Every field reads and writes
 * caller-owned MutableState, so edits survive recomposition and the save handler sees them. The
 * enabled flag gates every control.
 */
package com.telmetix.app

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope

import kotlinx.coroutines.CoroutineScope

internal class DraftFormItem(
    private val enabled: Boolean,
    private val text: MutableState<String>,
    private val publishDate: MutableState<String>,
    private val publishTime: MutableState<String>,
    private val image: MutableState<ByteArray?>,
    private val photoPicker: ManagedActivityResultLauncher<String, Uri?>,
    private val model: JsonObject,
    private val path: String,
    private val scope: MobileSessionScope,
    private val coroutine: CoroutineScope,
    private val access: MutableState<JsonObject?>,
    private val saving: MutableState<Boolean>,
    private val origin: String,
    private val error: MutableState<String?>,
    private val message: MutableState<String?>,
    private val data: MutableState<JsonObject?>,
    private val reload: MutableIntState,
    private val page: MutableState<SocialPage?>,
    private val draftId: MutableState<String?>,
) : @Composable Function1<LazyItemScope, Unit> {
    @Composable
    override fun invoke(it: LazyItemScope) {
        // Inline callback stores each keystroke straight into the text state.
        SocialText("Gönderi metni", text.value, enabled) { text.value = it }

        // The callback is remembered per state holder, so recomposition reuses one instance while
        // publishDate stays the same object.
        SocialText(
            "Yayın tarihi (YYYY-AA-GG, isteğe bağlı)",
            publishDate.value,
            enabled,
            remember(publishDate) { PublishDateChanged(publishDate) },
        )

        // The time field appears only once a date is typed. Hiding it does not reset publishTime,
        // so an earlier time comes back with the date.
        if (publishDate.value.isNotBlank()) {
            SocialText(
                "Yayın saati (SS:DD)",
                publishTime.value,
                enabled,
                remember(publishTime) { PublishTimeChanged(publishTime) },
            )
        }

        // The label switches on whether image bytes are held.
        OutlinedButton(onClick = OpenPhotoPicker(photoPicker), enabled = enabled) {
            Text(if (image.value == null) "Görsel seç" else "Görseli değiştir")
        }

        // This button shows only when an image is held. Clearing it hides the button again and
        // restores the "Görsel seç" label.
        if (image.value != null) {
            TextButton(onClick = remember(image) { ClearImage(image) }, enabled = enabled) { Text("Görseli kaldır") }
        }

        // SubmitDraft keeps the state holders rather than their values, so a click sends what the
        // fields hold at that moment. Whitespace-only text keeps the button disabled.
        Button(
            onClick = SubmitDraft(
                model,
                path,
                text,
                publishDate,
                publishTime,
                image,
                scope,
                coroutine,
                access,
                saving,
                origin,
                error,
                message,
                data,
                reload,
                page,
                draftId,
            ),
            enabled = enabled && text.value.isNotBlank(),
        ) {
            Text("Taslağı kaydet")
        }
    }
}
