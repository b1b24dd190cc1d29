/*
 * Builds the form fields for a scheduled social post from shared form state and hands them, with
 * any held image, to the session scope's submitSocialPost. The channel pairs come first and pass
 * through as given. All values are read when the action runs, so it submits whatever the form
 * holds at that moment. The saving, error, message, data, reload, page and draft states are passed
 * along unchanged.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

@Suppress("LongParameterList")
private class ScheduleSubmitAction(
    private val channels: List<Pair<String, String>>,
    private val contentType: MutableState<String>,
    private val text: MutableState<String>,
    private val generateAt: MutableState<String>,
    private val publishAt: MutableState<String>,
    private val days: MutableState<Set<Int>>,
    private val product: MutableState<String>,
    private val feature: MutableState<String>,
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
    private val page: MutableState<SocialPage>,
    private val draftId: MutableState<String?>,
) : () -> Unit {
    /**
     * Sorting the days gives a stable order, so a selection of 5 and 1 sends days=1 then days=5;
     * content types other than Product or Feature add no extra key.
     */
    override fun invoke() {
        // Form fields: channels, schedule fields, one "days" entry per selected day, then the content-type specific key.
        val fields =
            channels +
                listOf(
                    "contentType" to contentType.value,
                    "text" to text.value,
                    "generateAt" to generateAt.value,
                    "publishAt" to publishAt.value,
                ) +
                days.value.sorted().map { "days" to it.toString() } +
                when (contentType.value) {
                    "Product" -> listOf("productId" to product.value)
                    "Feature" -> listOf("featureKey" to feature.value)
                    else -> emptyList()
                }
        // Passes the schedules path and SocialPage.Schedules as the target; image.value is passed
        // even when it is null because no image is held.
        scope.submitSocialPost(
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
            "/schedules",
            fields,
            image.value,
            SocialPage.Schedules,
        )
    }
}
