/*
 * Runs a social media workspace in Compose where users list drafts, edit one draft with text,
 * publish time, photo and channels, pick approvers, and set up scheduled content, all against one
 * server path. SocialWorkspace holds all state in remembered values; changing page, draftId,
 * draftPage or reload restarts one LaunchedEffect that loads the page data, and submit sends
 * multipart forms that either reload the page or move to another one. Each async result is applied
 * only while the session and server captured at composition still match ApiProvider. The small
 * composables at the end draw the text fields, checkboxes and dropdowns used by every page.
 */
package com.telmetix.app

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sText
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The photo reader checks this bound after each buffer it copies, so an oversized stream fails as
 * soon as it passes the 8 MB limit named in the error text rather than after the whole file is
 * read.
 */
private const val maxSocialImageBytes = 8388608
private const val socialPostsPath = "api/v1/social-posts"
/**
 * A weekday's position in this list is the index stored in days and sent to the server, so
 * reordering the entries changes the meaning of saved schedules.
 */
private val socialDays = listOf("Pazar", "Pazartesi", "Salı", "Çarşamba", "Perşembe", "Cuma", "Cumartesi")

// Keyed so that a session, server or review change starts a fresh workspace.
@Composable
fun SocialPostsScreen(initialReview: SocialReviewTarget? = null, back: () -> Unit) = key(ApiProvider.currentScope, ApiProvider.baseURL, initialReview) { SocialWorkspace(initialReview, back) }

/**
 * Owns every piece of workspace state. A review target opens straight on its draft, and leaving
 * that page exits the screen instead of returning to the list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SocialWorkspace(target: SocialReviewTarget?, back: () -> Unit) {
    // session and origin are captured once per composition of this keyed workspace; current()
    // compares them with the live values.
    val context = LocalContext.current; val uriHandler = LocalUriHandler.current; val session = ApiProvider.currentScope; val origin = ApiProvider.baseURL; val scope = rememberCoroutineScope()
    // reload is bumped only after a save that stays on the page, so reload == 0 marks the first
    // load of a page, which the review revision check relies on.
    var page by remember { mutableStateOf(if (target == null) SocialPage.Drafts else SocialPage.Draft) }; var draftId by remember { mutableStateOf(target?.id.orEmpty()) }; var draftPage by remember { mutableIntStateOf(1) }; var reload by remember { mutableIntStateOf(0) }
    var access by remember { mutableStateOf<JsonObject?>(null) }; var data by remember { mutableStateOf<JsonObject?>(null) }; var saving by remember { mutableStateOf(false) }; var loadingPhoto by remember { mutableStateOf(false) }; var error by remember { mutableStateOf<String?>(null) }; var message by remember { mutableStateOf<String?>(null) }
    // State keyed by (page, draftId) starts fresh for each draft, so text, photo and channel
    // choices never carry over from one draft to the next. linkedIn starts checked and instagram
    // unchecked.
    val textState = remember(page, draftId) { mutableStateOf("") }; var text by textState; var image by remember(page, draftId) { mutableStateOf<ByteArray?>(null) }; var savedImage by remember(page, draftId) { mutableStateOf<ByteArray?>(null) }; var instagram by remember(page, draftId) { mutableStateOf(false) }; var linkedIn by remember(page, draftId) { mutableStateOf(true) }
    // These sets are keyed by page only. They reset when the user leaves the approvers or
    // scheduling page, not when draftId changes.
    var days by remember(page) { mutableStateOf(emptySet<Int>()) }; val usersState = remember(page) { mutableStateOf(emptySet<Long>()) }; var users by usersState; val rolesState = remember(page) { mutableStateOf(emptySet<Long>()) }; var roles by rolesState
    var contentType by remember(page) { mutableStateOf("Announcement") }; var product by remember(page) { mutableStateOf("") }; var feature by remember(page) { mutableStateOf("") }; var productQuery by remember(page) { mutableStateOf("") }; var products by remember(page) { mutableStateOf<List<JsonObject>>(emptyList()) }; var generateAt by remember(page) { mutableStateOf("09:00") }; var publishAt by remember(page) { mutableStateOf("10:00") }
    var publishDate by remember(page, draftId) { mutableStateOf("") }; var publishTime by remember(page, draftId) { mutableStateOf("") }; var decision by remember(page, draftId) { mutableStateOf<String?>(null) }
    // Example: page Draft with draftId "42" gives "/42", which is added to socialPostsPath. A new
    // draft, or any other page, uses page.path.
    val path = if (page == SocialPage.Draft && draftId.isNotEmpty()) "/$draftId" else page.path
    // Results are dropped once the user has switched session or server.
    fun current() = session == ApiProvider.currentScope && origin == ApiProvider.baseURL
    // Clearing data makes the list show the loading line until the LaunchedEffect keyed on page
    // and draftId fills it again.
    fun open(next: SocialPage, id: String = "") { data = null; error = null; message = null; page = next; draftId = id }
    // Builds one multipart request. An empty channel list with no upload means "send for
    // approval", which is marked by a lone submit=true part. next chooses between reloading the
    // current page and opening another.
    fun submit(destination: String, channels: List<Pair<String, String>>, upload: ByteArray? = null, next: SocialPage? = null) {
        // Nothing is sent until access has loaded, because the tenant check and the token both
        // come from that response.
        if (session == null) return; val tenant = session.tenantId; val granted = access ?: return
        // The saving flag blocks a second submit while one is in flight; it is cleared in finally
        // whether the call works or fails.
        if (saving || !current()) return
        // access must belong to the active session's tenant. A missing or non-numeric tenantId
        // becomes null and never matches, so the submit is dropped.
        if (granted.sText("tenantId").toLongOrNull() != tenant) return
        val token = granted.sText("token"); if (token.isBlank()) return
        val form = MultipartBody.Builder().setType(MultipartBody.FORM); channels.forEach { (name, value) -> form.addFormDataPart(name, value) }
        if (upload != null) form.addFormDataPart("image", "image", upload.toRequestBody("application/octet-stream".toMediaType()))
        if (channels.isEmpty() && upload == null) form.addFormDataPart("submit", "true")
        saving = true; error = null; message = null
        // Example: destination "/42/approve" and tenant 7 give
        // "api/v1/social-posts/42/approve?tenantId=7".
        scope.launch { try { val result = ApiProvider.api.writeSocialPosts(socialPostsPath + destination + "?tenantId=" + tenant, token, form.build())
            // When next is null, clearing data and bumping reload makes the LaunchedEffect fetch
            // the page again. A blank server message is replaced by a generic success text.
            if (current()) { if (next == null) { data = null; reload++ } else open(next); message = result.sText("message").ifBlank { "İşlem tamamlandı." } }
        } catch (failure: CancellationException) { throw failure } catch (failure: Exception) { if (current()) error = failure.userMessage("İşlem tamamlanamadı.") } finally { saving = false } }
    }
    // A cancelled picker returns a null uri, and nothing changes.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // The stream is copied on Dispatchers.IO. loadingPhoto disables the controls until finally
        // runs.
        loadingPhoto = true; scope.launch { try { val loaded = withContext(Dispatchers.IO) { context.contentResolver.openInputStream(uri)?.use { stream ->
            val bytes = ByteArrayOutputStream(); val buffer = ByteArray(DEFAULT_BUFFER_SIZE); var read: Int
            // require throws as soon as the running total passes the limit, and the catch below
            // turns that into the error line.
            while (stream.read(buffer).also { read = it } != -1) { bytes.write(buffer, 0, read); require(bytes.size() <= maxSocialImageBytes) { "Fotoğraf 8 MB sınırını aşıyor." } }
            // An empty file is rejected, and a provider that returns no stream throws, so image is
            // only ever a non-empty array no larger than the limit.
            bytes.toByteArray().also { require(it.isNotEmpty()) { "Fotoğraf boş olamaz." } } } ?: throw IllegalStateException("Fotoğraf okunamadı.") }
            // A picked photo is kept only in image and goes out with the next Save. The preview
            // shows only the server copy.
            if (current()) image = loaded } catch (failure: CancellationException) { throw failure } catch (failure: Exception) { if (current()) error = failure.userMessage("Fotoğraf yüklenemedi.") } finally { loadingPhoto = false } }
    }
    // Each key change cancels the previous load. savedImage is cleared at once so an old draft's
    // photo never shows under a new one.
    LaunchedEffect(page, draftId, draftPage, reload) { error = null; savedImage = null
        // Only the drafts list is paged. Example: draftPage 2 adds "?page=2" to the drafts route.
        val route = socialPostsPath + path + if (page == SocialPage.Drafts) "?page=$draftPage" else ""
        // Any page other than the list first fetches the root path to obtain access. On the list
        // page, the list response itself is stored as access below.
        try { if (access == null && page != SocialPage.Drafts) ApiProvider.api.socialPostsData(socialPostsPath).also { if (!current()) return@LaunchedEffect; access = it }
            // A new draft has no server record, so an empty object stands in and no request is
            // made.
            val drawn = if (page == SocialPage.Draft && draftId.isEmpty()) JsonObject() else ApiProvider.api.socialPostsData(route); if (!current()) return@LaunchedEffect
            // A review opened from a notification must still match the stored draft revision on its first
            // load; later reloads skip the check.
            when (page) { SocialPage.Drafts -> access = drawn; SocialPage.Draft -> { if (target != null && target.id == draftId && reload == 0 && drawn.sText("revision").toLongOrNull() != target.revision) { data = null; error = "Bildirimdeki taslak sürümü artık güncel değil."; return@LaunchedEffect }; text = drawn.sText("text"); drawn.sText("publishAtLocal").let { publishDate = it.take(10); publishTime = it.drop(11).take(5) } }
                // Preselects the users and roles the server marks as selected. Rows with
                // non-numeric ids are skipped.
                SocialPage.Approvers -> { users = drawn.socialRows("users").filter { it.branchFlag("selected") }.mapNotNull { it.sText("id").toLongOrNull() }.toSet(); roles = drawn.socialRows("roles").filter { it.branchFlag("selected") }.mapNotNull { it.sText("id").toLongOrNull() }.toSet() }
                else -> Unit }
            // data is set only after the review check passes, so a stale revision leaves the page
            // showing just the error.
            data = drawn
            // The photo is fetched for the loaded revision and arrives Base64-encoded in the
            // "image" field.
            if (page == SocialPage.Draft && drawn.branchFlag("hasImage")) { val response = ApiProvider.api.socialPostsData(route + "/image?revision=" + drawn.sText("revision")); if (current()) savedImage = Base64.decode(response.sText("image"), Base64.DEFAULT) }
        } catch (failure: CancellationException) { throw failure } catch (failure: Exception) { if (current()) error = failure.userMessage("Sosyal medya kayıtları yüklenemedi.") }
    }
    // Blocked while a save or photo read is running. Sub-pages return to the list, but the list,
    // or any page reached from a review target, leaves the screen through back.
    val close = remember(back, target) { { if (!saving && !loadingPhoto) { if (page != SocialPage.Drafts && target == null) open(SocialPage.Drafts) else back() } } }
    BackHandler(onBack = close)
    // One flag disables every control while either async job runs.
    val enabled = !saving && !loadingPhoto
    // Channel flags are sent as the strings "true" and "false".
    val channels = listOf("instagram" to instagram.toString(), "linkedIn" to linkedIn.toString())
    // Decoded only when savedImage changes. Bytes that BitmapFactory cannot decode give null, and
    // no preview is drawn.
    val preview = remember(savedImage) { savedImage?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.asImageBitmap() }
    // A confirmed choice posts the loaded revision to "$path/approve" or "$path/reject" and then
    // reloads the same page.
    decision?.let { choice ->
        AlertDialog(onDismissRequest = { decision = null }, confirmButton = { TextButton(onClick = { decision = null; submit("$path/$choice", listOf("revision" to data?.sText("revision").orEmpty())) }) { Text(if (choice == "approve") "Onayla" else "Reddet") } }, dismissButton = { TextButton(onClick = { decision = null }) { Text("Vazgeç") } }, title = { Text(if (choice == "approve") "Taslağı onayla" else "Taslağı reddet") })
    }
    Scaffold(topBar = { TopAppBar(title = { Text("Sosyal medya") }, navigationIcon = { TextButton(onClick = close, enabled = enabled) { Text("Geri") } }) }) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Error and message are drawn above the page content, and the loading line is skipped
            // while an error is shown.
            error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }; message?.let { item { Text(it) } }
            val loaded = data
            // return@LazyColumn stops adding items, so no page content is drawn until data
            // arrives.
            if (loaded == null) { if (error == null) item { Text("Yükleniyor…") }; return@LazyColumn }
            when (page) {
                SocialPage.Drafts -> { item { Button(onClick = { open(SocialPage.Draft) }, enabled = enabled) { Text("Yeni taslak") } }
                    items(loaded.socialRows("items")) { row -> ListItem(headlineContent = { Text(row.sText("text")) }, supportingContent = { Text(row.sText("status")) }, modifier = Modifier.clickable(enabled = enabled) { open(SocialPage.Draft, row.sText("id")) }) }
                    // Previous stops at page 1, and Next is enabled only when the server reports
                    // hasMore.
                    item { Row { TextButton(onClick = { draftPage-- }, enabled = enabled && draftPage > 1) { Text("Önceki") }; TextButton(onClick = { draftPage++ }, enabled = enabled && loaded.branchFlag("hasMore")) { Text("Sonraki") } } }
                    // Adds one button for each remaining page, labelled with its enum name.
                    item { Row { SocialPage.entries.filter { it != SocialPage.Drafts && it != SocialPage.Draft }.forEach { option -> TextButton(onClick = { open(option) }, enabled = enabled) { Text(option.name) } } } } }
                SocialPage.Draft -> { item { SocialText("Metin", text, enabled, SocialWorkspaceTextLimit(textState)) }; item { SocialText("Yayın tarihi", publishDate, enabled) { publishDate = it } }; item { SocialText("Yayın saati", publishTime, enabled) { publishTime = it } }
                    preview?.let { bitmap -> item { Image(bitmap, contentDescription = null, modifier = Modifier.fillMaxWidth()) } }
                    // The label only shows whether a photo has been picked in this session.
                    item { Button(onClick = { pickImage.launch("image/*") }, enabled = enabled) { Text(if (image == null) "Fotoğraf seç" else "Fotoğraf seçildi") } }
                    item { SocialCheck("Instagram", instagram, enabled) { instagram = it } }; item { SocialCheck("LinkedIn", linkedIn, enabled) { linkedIn = it } }
                    // Save sends the text, the publish date and time, the channels and any picked
                    // photo. For a new draft the path is page.path.
                    item { Button(onClick = { submit(path, listOf("text" to text, "publishDate" to publishDate, "publishTime" to publishTime) + channels, image) }, enabled = enabled) { Text("Kaydet") } }
                    // Review actions appear only for a draft that already exists on the server.
                    if (draftId.isNotEmpty()) item { Row { TextButton(onClick = { submit(path, emptyList()) }, enabled = enabled) { Text("Onaya gönder") }; TextButton(onClick = { decision = "approve" }, enabled = enabled) { Text("Onayla") }; TextButton(onClick = { decision = "reject" }, enabled = enabled) { Text("Reddet") } } }
                    loaded.sText("postUrl").takeIf(String::isNotBlank)?.let { url -> item { TextButton(onClick = { uriHandler.openUri(url) }) { Text("Gönderiyi aç") } } } }
                // Rows whose id is not numeric are not drawn, matching the preselection rule
                // above.
                SocialPage.Approvers -> { items(loaded.socialRows("users")) { row -> val id = row.sText("id").toLongOrNull(); if (id != null) with(SocialCheckItem(row, users, id, enabled, "users", usersState, rolesState)) { invoke() } }
                    items(loaded.socialRows("roles")) { row -> val id = row.sText("id").toLongOrNull(); if (id != null) with(SocialCheckItem(row, roles, id, enabled, "roles", usersState, rolesState)) { invoke() } }
                    // Ids are sent comma-joined, for example {3, 8} gives "3,8", and an empty set
                    // gives an empty string.
                    item { Button(onClick = { submit(path, listOf("userIds" to users.joinToString(","), "roleIds" to roles.joinToString(","))) }, enabled = enabled) { Text("Kaydet") } } }
                else -> { item { SocialChoice("İçerik türü", loaded.socialRows("contentTypes").map { it.sText("value") to it.sText("label") }, contentType, enabled) { contentType = it } }
                    item { SocialText("Ürün ara", productQuery, enabled) { productQuery = it } }
                    // Filters the loaded products locally, ignoring case. An empty query matches
                    // every name, since every string contains "".
                    item { TextButton(onClick = { products = loaded.socialRows("products").filter { it.sText("name").contains(productQuery, ignoreCase = true) } }, enabled = enabled) { Text("Ara") } }
                    item { SocialChoice("Ürün", products.map { it.sText("id") to it.sText("name") }, product, enabled) { product = it } }
                    item { SocialText("Özellik", feature, enabled) { feature = it } }
                    // Toggling adds or removes the index. Example: ticking the second entry adds
                    // 1.
                    itemsIndexed(socialDays) { index, day -> SocialCheck(day, index in days, enabled) { days = if (it) days + index else days - index } }
                    item { SocialText("Üretim saati", generateAt, enabled) { generateAt = it } }; item { SocialText("Yayın saati", publishAt, enabled) { publishAt = it } }
                    item { SocialCheck("Instagram", instagram, enabled) { instagram = it } }; item { SocialCheck("LinkedIn", linkedIn, enabled) { linkedIn = it } }
                    // Days are sorted before joining, so {5, 1} is sent as "1,5".
                    item { Button(onClick = { submit(path, listOf("contentType" to contentType, "productId" to product, "feature" to feature, "days" to days.sorted().joinToString(","), "generateAt" to generateAt, "publishAt" to publishAt) + channels) }, enabled = enabled) { Text("Kaydet") } } }
            }
        }
    }
}

/**
 * A missing key gives an empty list, and any element that is not an object makes asJsonObject
 * throw.
 */
internal fun JsonObject.socialRows(key: String): List<JsonObject> = getAsJsonArray(key)?.map { it.asJsonObject }.orEmpty()

/**
 * A full-width outlined field that passes each edit straight to change.
 */
@Composable private fun SocialText(label: String, value: String, enabled: Boolean, change: (String) -> Unit) { OutlinedTextField(value, change, Modifier.fillMaxWidth(), enabled = enabled, label = { Text(label) }) }
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SocialCheck(text: String, checked: Boolean, enabled: Boolean, onCheckedChange: (Boolean) -> Unit) { ListItem(headlineContent = { Text(text) }, trailingContent = { Checkbox(checked, onCheckedChange, enabled = enabled) }) }
/**
 * The button shows the label of the selected value, or the field label when nothing matches. It is
 * disabled when there are no options.
 */
@Composable
internal fun SocialChoice(label: String, values: List<Pair<String, String>>, selectedValue: String, enabled: Boolean, onSelected: (String) -> Unit) { var expanded by remember { mutableStateOf(false) }; Box { OutlinedButton(onClick = { expanded = true }, enabled = enabled && values.isNotEmpty()) { Text(values.firstOrNull { it.first == selectedValue }?.second ?: label) }
    // Choosing an item reports its value and closes the menu.
    DropdownMenu(expanded, { expanded = false }) { values.forEach { (value, text) -> DropdownMenuItem(text = { Text(text) }, onClick = { onSelected(value); expanded = false }) } } } }
