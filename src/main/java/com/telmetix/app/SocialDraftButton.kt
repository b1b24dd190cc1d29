/*
 * Shows a lazy-list button with a fixed label whose click runs a SocialDraftOpenAction built over
 * the shared data, error, message, page and draft id states.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject

private class SocialDraftButton(
    private val data: MutableState<JsonObject?>,
    private val error: MutableState<String?>,
    private val message: MutableState<String?>,
    private val page: MutableState<SocialPage>,
    private val draftId: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Button(
            onClick = remember {
                SocialDraftOpenAction(
                    data = data,
                    error = error,
                    message = message,
                    page = page,
                    draftId = draftId,
                )
            },
        ) {
            Text("草稿")
        }
    }
}
