/*
 * Shows a product's media gallery one item at a time, with paging, a full-screen view, making a
 * photo the default, removing media and uploading photos or a video. Panel state is remembered per
 * product id, base URL and session scope, so switching any of them starts from a clean state. Each
 * gallery API call runs through work, which allows one job at a time and turns failures into an
 * error line, and refresh reloads the gallery and keeps the index in range. Steps compare the
 * captured origin and session with ApiProvider's present values before using a reply, so results
 * from another server or session are dropped. Uploads build streamed multipart parts with
 * galleryPart, and ProductGalleryMedia shows only same-origin paths under the product uploads
 * folder.
 */
package com.telmetix.app

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.MediaController
import android.widget.VideoView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.DialogProperties
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import java.io.IOException
import java.net.URI
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink

// Redirects are not followed so images can only come from the checked address.
internal val galleryImageClient = OkHttpClient.Builder()
    .followRedirects(false)
    .followSslRedirects(false)
    .build()

/**
 * Draws the gallery for product id and calls onChanged after a successful change so the caller can
 * reload its own data.
 */
@Composable
fun ProductGalleryPanel(id: Long, onChanged: () -> Unit) {
    val context = LocalContext.current
    // Without a session scope nothing is drawn.
    val identity = ApiProvider.currentScope ?: return
    val origin = ApiProvider.baseURL
    val scope = rememberCoroutineScope()
    // Keyed on product, server and session, so changing any of them forgets the loaded gallery,
    // index, error text and open dialogs.
    val gallery = remember(id, origin, identity) { mutableStateOf<JsonObject?>(null) }
    val index = remember(id, origin, identity) { mutableIntStateOf(0) }
    val loadError = remember(id, origin, identity) { mutableStateOf<String?>(null) }
    // Keyed like the states above. A job still running for the previous product sets only its own
    // flag until it finishes.
    val working = remember(id, origin, identity) { mutableStateOf(false) }
    val fullScreen = remember(id, origin, identity) { mutableStateOf(false) }
    val removingId = remember(id, origin, identity) { mutableStateOf<Long?>(null) }
    // The picker may return an empty list on cancel, and upload ignores an empty list.
    val images = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        upload(gallery, id, onChanged, context, origin, identity, index, scope, working, loadError, uris, false)
    }
    // OpenDocument gives null on cancel, so upload runs only when a document was picked.
    val video = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { upload(gallery, id, onChanged, context, origin, identity, index, scope, working, loadError, listOf(it), true) }
    }
    // Loads the gallery on entry and again whenever product, session or server changes.
    LaunchedEffect(id, identity, origin) { work(scope, working, origin, identity, loadError) { refresh(id, origin, identity, gallery, index) } }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        Text("Ürün medyası", style = MaterialTheme.typography.titleMedium)
        if (working.value) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        loadError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        TextButton(
            onClick = { work(scope, working, origin, identity, loadError) { refresh(id, origin, identity, gallery, index) } },
            enabled = !working.value,
        ) { Text("Yenile") }
        // Until the first load succeeds, only the title, progress bar, error text and refresh
        // button are shown.
        val data = gallery.value ?: return@Column
        val items = data.sRows("items")
        // refresh keeps the index in range, so null here in practice means the gallery has no
        // items.
        val item = items.getOrNull(index.intValue)
        if (item == null) {
            Text("Fotoğraf veya video eklenmemiş.")
        } else {
            val path = item.sText("path")
            // Type 2 is treated as video here, and type 1 is counted as an image further down.
            val isVideo = item.sId("type") == 2L
            val mediaId = item.sId("id")
            // The default photo is found by comparing paths, not ids.
            val isPrimary = path == data.sText("primaryPath")
            // Keying on path makes a new item get a fresh media composable, so the previous video
            // view is released and the previous image load is dropped.
            key(path) { ProductGalleryMedia(origin, path, isVideo) }
            TextButton(onClick = { fullScreen.value = true }) { Text("Tam ekran aç") }
            if (fullScreen.value) {
                AppDialog(
                    onDismissRequest = { fullScreen.value = false },
                    properties = DialogProperties(usePlatformDefaultWidth = false),
                ) {
                    Surface(modifier = Modifier.fillMaxSize()) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center,
                        ) {
                            ProductGalleryMedia(origin, path, isVideo, large = true)
                            TextButton(
                                onClick = { fullScreen.value = false },
                                modifier = Modifier.align(Alignment.TopEnd).padding(8.dp),
                            ) { Text("Kapat") }
                        }
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // Paging is disabled while a job runs; each step changes the index by one, and the
                // enabled checks keep it within 0..lastIndex.
                TextButton(onClick = { index.intValue -= 1 }, enabled = index.intValue > 0 && !working.value) { Text("Önceki") }
                // For example, index 0 with 3 items shows "1 / 3".
                Text("${index.intValue + 1} / ${items.size}", modifier = Modifier.padding(vertical = 12.dp))
                TextButton(onClick = { index.intValue += 1 }, enabled = index.intValue < items.lastIndex && !working.value) { Text("Sonraki") }
            }
            if (isPrimary) Text("Varsayılan fotoğraf")
            // Edit buttons appear only for items with a positive id when the gallery reports
            // canEdit.
            if (mediaId > 0 && data.sBool("canEdit")) {
                if (!isVideo && !isPrimary) {
                    TextButton(
                        onClick = {
                            work(scope, working, origin, identity, loadError) {
                                // Sends the token and rowVersion taken from the gallery as it was
                                // last loaded.
                                ApiProvider.api.setProductMediaPrimary(id, mediaId, data.sText("token"), data.sText("rowVersion"))
                                // If server or session changed during the call, check throws; work
                                // catches it but shows no error because the scope is no longer
                                // current, and refresh and onChanged are skipped.
                                check(isCurrent(origin, identity))
                                refresh(id, origin, identity, gallery, index)
                                onChanged()
                            }
                        },
                        enabled = !working.value,
                    ) { Text("Varsayılan yap") }
                }
                // Removal only records the id; the confirmation dialog below does the work.
                TextButton(onClick = { removingId.value = mediaId }, enabled = !working.value) { Text("Kaldır") }
            }
        }
        if (data.sBool("canEdit")) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // At most 5 images are allowed here; the limit counts items of type 1 only.
                val imageCount = items.count { it.sId("type") == 1L }
                TextButton(onClick = { images.launch(arrayOf("image/*")) }, enabled = !working.value && imageCount < 5) { Text("Fotoğraf ekle") }
                // Only one video is allowed, so the button is disabled once any type 2 item
                // exists.
                TextButton(onClick = { video.launch(arrayOf("video/*")) }, enabled = !working.value && items.none { it.sId("type") == 2L }) { Text("Video ekle") }
            }
        }
        // The dialog stays open while the removal runs and closes only after a successful refresh;
        // on failure it stays open while the error line shows above.
        removingId.value?.let { mediaId ->
            AlertDialog(
                onDismissRequest = { removingId.value = null },
                confirmButton = {
                    TextButton(
                        onClick = {
                            work(scope, working, origin, identity, loadError) {
                                ApiProvider.api.removeProductMedia(id, mediaId, data.sText("token"))
                                check(isCurrent(origin, identity))
                                refresh(id, origin, identity, gallery, index)
                                removingId.value = null
                                onChanged()
                            }
                        },
                    ) { Text("Kaldır") }
                },
                dismissButton = { TextButton(onClick = { removingId.value = null }) { Text("Vazgeç") } },
                title = { Text("Medya kaldırılsın mı?") },
            )
        }
    }
}

/**
 * Compares the origin and session captured when the work started with ApiProvider's present
 * values.
 */
private fun isCurrent(origin: String, identity: MobileSessionScope): Boolean =
    origin == ApiProvider.baseURL && identity == ApiProvider.currentScope

/**
 * Exposes the same check to other code in the module.
 */
internal fun current(origin: String, identity: MobileSessionScope): Boolean = isCurrent(origin, identity)

/**
 * Reloads the gallery for productId into gallery and keeps index pointing at an existing item.
 */
internal suspend fun refresh(
    productId: Long,
    origin: String,
    identity: MobileSessionScope,
    gallery: MutableState<JsonObject?>,
    index: MutableIntState,
) {
    val data = ApiProvider.api.productGallery(productId)
    // A reply that arrives after the server or session changed is discarded without touching
    // state.
    if (!isCurrent(origin, identity)) return
    gallery.value = data
    // For example, index 4 with 3 items becomes 2, and with 0 items the range is 0..0 so it
    // becomes 0.
    index.intValue = index.intValue.coerceIn(0, (data.sRows("items").size - 1).coerceAtLeast(0))
}

/**
 * Runs action on scope with working set and the error line cleared, showing a message if it fails.
 */
internal fun work(
    scope: CoroutineScope,
    working: MutableState<Boolean>,
    origin: String,
    identity: MobileSessionScope,
    loadError: MutableState<String?>,
    action: suspend () -> Unit,
) {
    // Returns silently when a job is already running or the captured origin and session are no
    // longer current, so concurrent jobs never overlap.
    if (working.value || !isCurrent(origin, identity)) return
    working.value = true
    loadError.value = null
    scope.launch {
        try {
            action()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            if (isCurrent(origin, identity)) loadError.value = userMessage(error, "Ürün medyası işlemi tamamlanamadı.")
        } finally {
            // Resets the flag even on failure or cancellation, so the buttons become usable again.
            working.value = false
        }
    }
}

/**
 * Uploads the picked documents as photos or as a video, then reloads the gallery.
 */
private fun upload(
    gallery: MutableState<JsonObject?>,
    productId: Long,
    onChanged: () -> Unit,
    context: Context,
    origin: String,
    identity: MobileSessionScope,
    index: MutableIntState,
    scope: CoroutineScope,
    working: MutableState<Boolean>,
    loadError: MutableState<String?>,
    uris: List<Uri>,
    video: Boolean,
) {
    // Uses the token from the loaded gallery; with no gallery loaded or an empty token nothing is
    // uploaded.
    val token = gallery.value?.let { it.sText("token") }.orEmpty()
    if (uris.isEmpty() || token.isEmpty()) return
    work(scope, working, origin, identity, loadError) {
        // Parts are built off the main thread; galleryPart throws on a wrong type or too large a
        // size, and work shows that message.
        val parts = withContext(Dispatchers.IO) { uris.map { galleryPart(context.contentResolver, it, video) } }
        check(isCurrent(origin, identity))
        ApiProvider.api.addProductMedia(productId, token, parts)
        // After the upload, refresh and onChanged run only if the server and session are still the
        // same.
        if (isCurrent(origin, identity)) {
            refresh(productId, origin, identity, gallery, index)
            onChanged()
        }
    }
}

/**
 * Resolves path against origin and shows the result as a video player or a decoded image, or a
 * text when it can't.
 */
@Composable
fun ProductGalleryMedia(origin: String, path: String, video: Boolean, large: Boolean = false) {
    // Only same-origin addresses under the product uploads folder are shown.
    val mediaUrl = remember(origin, path) {
        // Parsing or resolving can throw for a malformed origin or path, and that gives null,
        // which shows the error text.
        runCatching {
            val parsed = URI(origin)
            val resolved = parsed.resolve(path)
            val safe = resolved.scheme == parsed.scheme && resolved.host == parsed.host &&
                resolved.port == parsed.port && resolved.userInfo == null &&
                resolved.path.startsWith("/uploads/products/")
            resolved.toString().takeIf { safe }
        }.getOrNull()
    }
    if (mediaUrl == null) {
        Text("Medya adresi açılamadı.")
        return
    }
    if (video) {
        // The view is created once per composition instance, and playback is stopped when it
        // leaves composition.
        AndroidView(
            factory = { ctx ->
                VideoView(ctx).apply {
                    setMediaController(MediaController(ctx).also { it.setAnchorView(this) })
                    setVideoURI(android.net.Uri.parse(mediaUrl))
                    // Once prepared, the video seeks to 1 ms; nothing here calls start, so
                    // playback begins from the controller.
                    setOnPreparedListener { seekTo(1) }
                }
            },
            modifier = if (large) Modifier.fillMaxSize() else Modifier.fillMaxWidth().height(230.dp),
            onRelease = { it.stopPlayback() },
        )
    } else {
        // Loads again when mediaUrl changes; the value is null while loading and after any
        // failure, which shows the text below.
        val image = produceState<Bitmap?>(null, mediaUrl) {
            value = withContext(Dispatchers.IO) {
                runCatching {
                    // This client does not follow redirects, so a redirect reply counts as
                    // unsuccessful and gives null, as does data BitmapFactory cannot decode.
                    galleryImageClient.newCall(Request.Builder().url(mediaUrl).build()).execute().use { response ->
                        if (response.isSuccessful) response.body?.byteStream()?.let { BitmapFactory.decodeStream(it) } else null
                    }
                }.getOrNull()
            }
        }.value
        val loaded = image
        if (loaded != null) Image(
            bitmap = loaded.asImageBitmap(),
            contentDescription = "Ürün fotoğrafı",
            modifier = if (large) Modifier.fillMaxSize() else Modifier.fillMaxWidth().heightIn(max = 260.dp),
            contentScale = ContentScale.Fit,
        )
        else Text("Fotoğraf gösterilemiyor.")
    }
}

/**
 * Checks a picked document and wraps it as a multipart part whose body streams from the content
 * resolver when the request is written.
 */
fun galleryPart(resolver: ContentResolver, uri: Uri, video: Boolean): MultipartBody.Part {
    val contentType = resolver.getType(uri)?.toMediaTypeOrNull()
    // A missing or unparsable type fails too, since its type is then null.
    if (contentType?.type != if (video) "video" else "image") throw IllegalArgumentException("Geçerli bir medya dosyası seçin.")
    var size = -1L
    var name = if (video) "video.mp4" else "foto.jpg"
    // Display name and size come from the provider if it reports them; size stays -1 when unknown,
    // which OkHttp treats as an unknown length.
    resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { row ->
        if (row.moveToFirst()) {
            if (!row.isNull(0)) name = row.getString(0)
            if (!row.isNull(1)) size = row.getLong(1)
        }
    }
    // Limits are 200 MiB for video and 25 MiB for images.
    val maximum = if (video) 209_715_200L else 26_214_400L
    // Only a known size is checked here; an unknown size is limited while streaming below.
    if (size > maximum) throw IllegalArgumentException("Medya dosyası çok büyük.")
    val body = object : RequestBody() {
        override fun contentType() = contentType
        override fun contentLength() = size
        override fun writeTo(sink: BufferedSink) {
            var copied = 0L
            // A new stream is opened on each write, so the body can be written more than once; a
            // null stream throws.
            checkNotNull(resolver.openInputStream(uri)).use { input ->
                val chunk = ByteArray(65536)
                while (true) {
                    val read = input.read(chunk)
                    if (read < 0) break
                    copied += read
                    // Stops the upload with an IOException as soon as more bytes than the limit
                    // have been read.
                    if (copied > maximum) throw IOException("Medya dosyası çok büyük.")
                    sink.write(chunk, 0, read)
                }
            }
        }
    }
    // Photos and video are sent under different form field names.
    return MultipartBody.Part.createFormData(if (video) "productVideo" else "productImages", name, body)
}
