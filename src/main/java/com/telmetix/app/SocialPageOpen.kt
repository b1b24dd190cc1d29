package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

// The social screen's page switch for the action classes that hold its state (SocialDraftOpenAction,
// SocialSchedulesOpenAction): clears the loaded data and messages, then shows the target page.
internal fun open(
    data: MutableState<JsonObject?>,
    error: MutableState<String?>,
    message: MutableState<String?>,
    page: MutableState<SocialPage>,
    draftId: MutableState<String>,
    target: SocialPage,
    id: String = "",
) {
    data.value = null; error.value = null; message.value = null; page.value = target; draftId.value = id
}
