/*
 * Builds the items of a LazyColumn for the social posts workspace from Compose state that the
 * caller owns. It is passed where a LazyListScope content lambda is expected. Error and message
 * banners come first. If no data is loaded yet, a loading or retry item follows and nothing else
 * is emitted. Otherwise pageState picks which group of items to emit. Flags and rows from the JSON
 * in dataState decide which optional items appear. The class keeps no state of its own: it hands
 * the same MutableState objects to each child composable, and those children read and change them.
 */
package com.telmetix.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.UriHandler
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText
import kotlinx.coroutines.CoroutineScope

// LazyColumn content of the social posts workspace; the items shown depend on the current page.
internal class SocialWorkspaceContent(
    private val enabled: Boolean,
    private val preview: ImageBitmap?,
    private val errorState: MutableState<String?>,
    private val messageState: MutableState<String?>,
    private val dataState: MutableState<JsonObject?>,
    private val reloadState: MutableIntState,
    private val pageState: MutableState<SocialPage>,
    private val draftIdState: MutableState<String>,
    private val listPageState: MutableIntState,
    private val textState: MutableState<String>,
    private val publishDateState: MutableState<String>,
    private val publishTimeState: MutableState<String>,
    private val imageState: MutableState<ByteArray?>,
    private val photoPicker: ManagedActivityResultLauncher<String, Uri?>,
    private val path: String?,
    private val scope: MobileSessionScope?,
    private val coroutine: CoroutineScope,
    private val accessState: MutableState<JsonObject?>,
    private val savingState: MutableState<Boolean>,
    private val origin: String?,
    private val instagramState: MutableState<Boolean>,
    private val linkedInState: MutableState<Boolean>,
    private val channels: List<Pair<String, String>>,
    private val decisionState: MutableState<String?>,
    private val contentTypeState: MutableState<String>,
    private val productQueryState: MutableState<String>,
    private val productState: MutableState<String?>,
    private val productsState: MutableState<List<JsonObject>>,
    private val featureState: MutableState<String>,
    private val daysState: MutableState<Set<Int>>,
    private val generateAtState: MutableState<String>,
    private val publishAtState: MutableState<String>,
    private val uriHandler: UriHandler,
    private val usersState: MutableState<Set<Long>>,
    private val rolesState: MutableState<Set<Long>>,
) : Function1<LazyListScope, Unit> {
    // State values are read here while the list content is built, so the items emitted depend on
    // those values at that moment.
    override fun invoke(lazyColumn: LazyListScope) {
        with(lazyColumn) {
            // Banners are emitted before the data check, so they also appear while data is loading
            // or after a load has failed.
            errorState.value?.let { error ->
                item { SocialWorkspaceErrorBanner(error) {} }
            }
            messageState.value?.let { message ->
                item { SocialWorkspaceMessageBanner(message) {} }
            }
            // The fallback is shown in addition to the rest of the content; when access is
            // disabled, it does not stop the page items below.
            if (!enabled) item { SocialWorkspaceAccessFallback() }
            val data = dataState.value
            // With no data, an error text chooses the retry item over the loading item. The early
            // return keeps the page items from reading a null object.
            if (data == null) {
                if (errorState.value == null) item { SocialWorkspaceLoadingState() }
                else item { SocialWorkspaceErrorRetry(errorState, reloadState) }
                return
            }
            when (pageState.value) {
                SocialPage.Drafts -> {
                    item { SocialWorkspaceDraftsHeader(dataState, errorState, messageState, pageState, draftIdState) }
                    // Each optional action appears only when the server data sets its flag, so the
                    // header and the row list are the only items shown unconditionally.
                    if (data.branchFlag("canSchedule")) item { SocialWorkspaceCanScheduleAction(dataState, errorState, messageState, pageState, draftIdState) }
                    if (data.branchFlag("canSetApprovers")) item { SocialWorkspaceApproversAction(dataState, errorState, messageState, pageState, draftIdState) }
                    val rows = data.socialRows("rows")
                    if (rows.isEmpty()) item { SocialWorkspaceEmptyState("Taslak yok", "Bu filtrede kayıt yok.") }
                    // LazyColumn item keys must be unique, so every row needs a distinct "id"
                    // text.
                    rows.forEach { row -> item(key = row.sText("id")) { SocialWorkspaceDraftRow(row, dataState, errorState, messageState, pageState, draftIdState) } }
                    item { SocialWorkspaceDraftsFooter(data, listPageState, dataState) }
                }
                SocialPage.Draft -> {
                    // An empty draft id means a new draft, which always gets the editor. An
                    // existing draft gets the editor only when the data marks it "editable", and
                    // otherwise the read-only view.
                    if (draftIdState.value.isEmpty() || data.branchFlag("editable")) {
                        item { SocialWorkspaceDraftEditor(enabled, textState, publishDateState, publishTimeState, imageState, photoPicker, data, path, scope, coroutine, accessState, savingState, origin, errorState, messageState, dataState, reloadState, pageState, draftIdState) }
                    } else {
                        item { SocialWorkspaceDraftLocked(data) }
                    }
                    // A decoded preview wins. The image retry appears only when the draft says it
                    // has an image, no preview exists and an error has been recorded.
                    if (preview != null) item { SocialWorkspacePreviewImage(preview) }
                    else if (data.branchFlag("hasImage") && errorState.value != null) {
                        item { SocialWorkspaceImageRetry(enabled, reloadState) }
                    }
                    // The review request item receives the form states as well, so it can read the
                    // same text, date, time and image the editor changes.
                    if (data.branchFlag("canRequestReview")) item { SocialWorkspaceReviewRequest(data, enabled, instagramState, linkedInState, path, channels, scope, coroutine, accessState, savingState, origin, errorState, messageState, dataState, reloadState, pageState, draftIdState, imageState, textState, publishDateState, publishTimeState) }
                    // "review" is used only when it is a JSON object; an absent key or any other
                    // JSON type leaves review null and hides the decision item.
                    val review = data.get("review")?.takeIf { it.isJsonObject }?.asJsonObject
                    // A review that has an image waits for the preview before the decision item
                    // appears. A review without an image shows the decision item at once.
                    if (review != null && (!review.branchFlag("hasImage") || preview != null)) item { SocialWorkspaceReviewDecision(review, decisionState, enabled) }
                }
                SocialPage.Schedules -> {
                    item { SocialWorkspaceScheduleHeader(enabled, dataState, errorState, messageState, pageState, draftIdState) }
                    // Plans are keyed by their "id", so those ids must be unique like the draft
                    // rows.
                    data.socialRows("plans").forEach { plan -> item(key = plan.sText("id")) { SocialWorkspaceScheduleRow(plan, enabled, scope, coroutine, accessState, savingState, origin, errorState, messageState, dataState, reloadState, pageState, draftIdState) } }
                }
                SocialPage.NewSchedule -> {
                    item { SocialWorkspaceNewScheduleForm(enabled, contentTypeState, data) }
                    // These are exact, case-sensitive comparisons. A content type of "Product"
                    // adds the product picker, "Feature" adds the feature picker, and any other
                    // value adds neither.
                    if (contentTypeState.value == "Product") item { SocialWorkspaceProductPicker(enabled, productQueryState, productState, coroutine, scope, origin, pageState, productsState, errorState) }
                    if (contentTypeState.value == "Feature") item { SocialWorkspaceFeaturePicker(data, enabled, featureState) }
                    // The submit item is always last on this page, after whichever picker the
                    // content type added.
                    item { SocialWorkspaceNewScheduleSubmit(enabled, textState, imageState, daysState, generateAtState, publishAtState, instagramState, linkedInState, photoPicker, channels, contentTypeState, productState, featureState, scope, coroutine, accessState, savingState, origin, errorState, messageState, dataState, reloadState, pageState, draftIdState) }
                }
                SocialPage.Accounts -> {
                    // Provider rows are keyed by "channel", so each channel may appear at most
                    // once in "providers".
                    data.socialRows("providers").forEach { provider -> item(key = provider.sText("channel")) { SocialWorkspaceAccountRow(provider, enabled, scope, coroutine, accessState, savingState, origin, errorState, messageState, dataState, reloadState, pageState, draftIdState) } }
                    item { SocialWorkspaceAccountConnect(uriHandler, origin, reloadState) }
                }
                SocialPage.Approvers -> {
                    // Users come first and roles second, each group under its own header with its
                    // label.
                    listOf("users" to "Kişiler", "roles" to "Gruplar").forEach { (key, label) ->
                        item { SocialWorkspaceApproverGroupHeader(label) }
                        // Rows whose "id" does not parse as a Long are skipped without any item
                        // being emitted.
                        data.socialRows(key).forEach { row ->
                            row.sText("id").toLongOrNull()?.let { id ->
                                val selected = if (key == "users") usersState.value else rolesState.value
                                // Prefixing the group name keeps keys distinct when a user and a
                                // role share the same numeric id, for example "users-5" and
                                // "roles-5".
                                item(key = "$key-$id") { SocialWorkspaceApproverRow(row, selected, id, enabled, key, usersState, rolesState) }
                            }
                        }
                    }
                    // One save item follows both groups and receives both selection sets.
                    item { SocialWorkspaceApproverSave(enabled, usersState, rolesState, scope, coroutine, accessState, savingState, origin, errorState, messageState, dataState, reloadState, pageState, draftIdState) }
                }
                else -> Unit
            }
        }
    }
}
