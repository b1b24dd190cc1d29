/*
 * Click handler that forwards the five shared states to open with SocialPage.Draft as the target;
 * it differs from SocialSchedulesOpenAction only in that target.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class SocialDraftOpenAction(
    private val data: MutableState<JsonObject?>,
    private val error: MutableState<String?>,
    private val message: MutableState<String?>,
    private val page: MutableState<SocialPage>,
    private val draftId: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        open(
            data = data,
            error = error,
            message = message,
            page = page,
            draftId = draftId,
            target = SocialPage.Draft,
        )
    }
}
