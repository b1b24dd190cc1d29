/*
 * Renders the send-for-review part of a social post. It shows a note picked by the model's
 * "realPublishing" flag, Instagram and LinkedIn checkboxes bound to two shared boolean states, and
 * a button that calls submit with "$path/request-review". The button is active only while a
 * channel is ticked and the image, text, date and time states still match the saved model, so the
 * request refers to the version already stored.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText
import com.telmetix.app.branchFlag
import kotlinx.coroutines.CoroutineScope

/**
 * Holds references to state owned by the caller. channels goes to submit unchanged and is not
 * built from the two checkbox states here.
 */
internal class SocialReviewRequestItem(
    private val model: JsonObject,
    private val enabled: Boolean,
    private val instagramState: MutableState<Boolean>,
    private val linkedInState: MutableState<Boolean>,
    private val path: String,
    private val channels: List<Pair<String, String>>,
    private val scope: MobileSessionScope,
    private val coroutine: CoroutineScope,
    private val accessState: MutableState<JsonObject?>,
    private val savingState: MutableState<Boolean>,
    private val origin: String,
    private val errorState: MutableState<String>,
    private val messageState: MutableState<String>,
    private val dataState: MutableState<JsonObject?>,
    private val reloadState: MutableIntState,
    private val pageState: MutableState<SocialPage>,
    private val draftIdState: MutableState<String>,
    private val imageState: MutableState<ByteArray?>,
    private val textState: MutableState<String>,
    private val publishDateState: MutableState<String>,
    private val publishTimeState: MutableState<String>
) {
          @Composable
          operator fun invoke(item: LazyItemScope) {
                    // The note only describes what happens after approval and does not change what
                    // submit receives.
                    Text(if (branchFlag(model, "realPublishing")) "Onay sonrası yayın kuyruğuna alınır." else "Test onayı")
                    // Checkbox changes go straight into the shared state, which also feeds the
                    // button's enabled check below.
                    SocialCheck(
                              "Instagram",
                              instagramState.value,
                              enabled,
                              { instagramState.value = it }
                    )
                    SocialCheck(
                              "LinkedIn",
                              linkedInState.value,
                              enabled,
                              { linkedInState.value = it }
                    )
                    // The payload is channels with a "revision" entry from the model appended
                    // last, so [a, b] becomes [a, b, revision]. For publishAtLocal shaped like
                    // "YYYY-MM-DDTHH:MM:SS", take(10) gives "YYYY-MM-DD" and drop(11).take(5)
                    // gives "HH:MM". A shorter or empty value yields shorter or empty slices
                    // rather than an exception.
                    Button(
                              onClick = {
                                        submit(
                                                  scope,
                                                  coroutine,
                                                  accessState,
                                                  savingState,
                                                  origin,
                                                  errorState,
                                                  messageState,
                                                  dataState,
                                                  reloadState,
                                                  pageState,
                                                  draftIdState,
                                                  "$path/request-review",
                                                  channels + ("revision" to model.sText("revision"))
                                        )
                              },
                              // Needs a selected channel and no unsaved edits to image, text or publish time
                              enabled = enabled &&
                                        (instagramState.value || linkedInState.value) &&
                                        imageState.value == null &&
                                        textState.value == model.sText("text") &&
                                        publishDateState.value == model.sText("publishAtLocal").take(10) &&
                                        publishTimeState.value == model.sText("publishAtLocal").drop(11).take(5)
                    ) { Text("Onaya gönder") }
          }
}
