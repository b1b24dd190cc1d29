/*
 * Builds the form fields for saving a draft from the editor's state and passes them, with any
 * chosen image bytes, to submit aimed at SocialPage.Drafts.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText

import kotlinx.coroutines.CoroutineScope

internal class SubmitDraft(
    private val model: JsonObject,
    private val path: String,
    private val text: MutableState<String>,
    private val publishDate: MutableState<String>,
    private val publishTime: MutableState<String>,
    private val image: MutableState<ByteArray?>,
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
) : Function0<Unit> {
    override fun invoke() {
        // Revision text from the model. A blank value is sent as "0".
        val sequence = model.sText("revision")
        // Text and revision are always sent, as name-value pairs in this order.
        val list = mutableListOf<Pair<String, String>>(
            "text" to text.value,
            "revision" to sequence.ifBlank { "0" },
        )

        // Local publish time is only sent when a date was entered.
        if (publishDate.value.isNotBlank()) {
            // Date and time join with a T, so a time of "09:30" gives date + "T09:30". An empty
            // time leaves a trailing T.
            list += "publishAtLocal" to "${publishDate.value}T${publishTime.value}"
        }

        // Image bytes are read at click time and are null when no image was chosen.
        submit(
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
            path,
            list,
            image.value,
            SocialPage.Drafts,
        )
    }
}
