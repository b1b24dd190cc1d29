/*
 * Renders the publish-now button. SocialPublishAction is built from the shared data, error,
 * message, page and draft-id states, and it runs on each click while the button is enabled.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

@Composable
@Suppress("UNUSED_PARAMETER")
private fun SocialPublishButtonItem(
  enabled: Boolean,
  dataState: MutableState<JsonObject?>,
  errorState: MutableState<String?>,
  messageState: MutableState<String?>,
  pageState: MutableState<SocialPage>,
  draftIdState: MutableState<String?>,
) {
  val publishDraft = SocialPublishAction(dataState, errorState, messageState, pageState, draftIdState)
  Button(onClick = publishDraft, enabled = enabled) { Text("Şimdi yayınla") }
}
