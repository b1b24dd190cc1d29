/*
 * Loads a shipping label for an order, checks and downloads it over HTTPS, turns PNG or JPEG
 * labels into a one-page PDF in the cache directory, and shows a preview with print and retry
 * actions. The preview and error state are keyed to the order and to the API session (base URL and
 * scope), so switching either clears them and restarts the load. The temporary file belongs to
 * whichever preview is shown and is deleted when that preview is replaced or the screen leaves.
 * Results that arrive after the session has changed are thrown away instead of shown.
 */
package com.telmetix.app

import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sText
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Redirects that switch between HTTP and HTTPS are not followed, so a label link cannot be moved
 * off HTTPS. Same-scheme redirects still use OkHttp's default.
 */
private val shippingLabelClient = OkHttpClient.Builder()
    .followSslRedirects(false)
    .build()
/**
 * The limit is 8 MiB (8,388,608 bytes). It applies both to the declared Content-Length and to the
 * bytes actually buffered.
 */
private const val labelLimit = 8 * 1024 * 1024

@Composable
fun NativeShippingLabelScreen(orderId: String, close: () -> Unit) {
    val context = LocalContext.current
    val baseURL = ApiProvider.baseURL
    val scope = ApiProvider.currentScope
    var preview by remember(orderId, baseURL, scope) { mutableStateOf<LabelPreview?>(null) }
    var error by remember(orderId, baseURL, scope) { mutableStateOf<String?>(null) }
    // Not keyed, so it survives session changes. Each increment relaunches the load effect below.
    var retry by remember { mutableIntStateOf(0) }
    val shown = preview

    // Whether the session the screen was opened in is still the active one.
    fun current() = baseURL == ApiProvider.baseURL && scope == ApiProvider.currentScope

    // Keyed on the shown preview, so the old label file is deleted when a new preview replaces it
    // or the screen is disposed.
    DisposableEffect(shown) {
        onDispose { shown?.file?.delete() }
    }

    LaunchedEffect(orderId, baseURL, scope, retry) {
        error = null
        // Does nothing while the session has already moved on; the keyed state was reset to null
        // by the new keys.
        if (!current()) return@LaunchedEffect
        // Created before the try so every failure and cancellation path below can delete it.
        val target = File.createTempFile("shipping-label-", ".pdf", context.cacheDir)
        try {
            val json = ApiProvider.api.marketGeliverLabel(orderId)
            val url = json.sText("url").toHttpUrlOrNull()
            // Only absolute HTTPS URLs without embedded user credentials are accepted.
            if (url == null || !url.isHttps || url.username.isNotEmpty() || url.password.isNotEmpty()) throw IllegalStateException("Check failed.")
            val result = withContext(Dispatchers.IO) {
                val response = shippingLabelClient.newCall(Request.Builder().url(url).build()).execute()
                response.use { result ->
                    val body = result.body ?: throw IllegalStateException("Kargo etiketi alınamadı.")
                    // An unknown length is reported as -1 and passes here. The real cap is
                    // enforced while reading below.
                    if (!result.isSuccessful || body.contentLength() > labelLimit) throw IllegalStateException("Check failed.")
                    // Parameters such as charset are dropped, so only the type/subtype is
                    // compared.
                    val mime = body.contentType()?.let { "${it.type}/${it.subtype}" }
                    if (mime !in setOf("application/pdf", "image/png", "image/jpeg")) throw IllegalStateException("Check failed.")
                    val bytes = body.source().use {
                        // Buffer one byte past the limit to detect oversized bodies.
                        it.request(labelLimit + 1L)
                        // A body of 8,388,609 bytes fills the buffer past the limit and is
                        // rejected. An empty body (size 0) is rejected too.
                        if (it.buffer.size !in 1..labelLimit.toLong()) throw IllegalStateException("Check failed.")
                        it.readByteArray()
                    }
                    if (mime == "application/pdf") {
                        target.writeBytes(bytes)
                    } else {
                        // Bounds-only decoding reads the dimensions without allocating pixels, so
                        // images larger than 4000 px on either side are refused before a full
                        // decode.
                        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
                        if (bounds.outWidth !in 1..4000 || bounds.outHeight !in 1..4000) throw IllegalStateException("Check failed.")
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            ?: throw IllegalStateException("Kargo etiketi okunamadı.")
                        val document = PdfDocument()
                        try {
                            // Fits the image into a 300×900 page. For a 1200×1800 image, min(0.25,
                            // 0.5) = 0.25, which gives a 300×450 page.
                            val scale = minOf(300.0 / bitmap.width, 900.0 / bitmap.height)
                            val width = (bitmap.width * scale).toInt().coerceAtLeast(1)
                            val height = (bitmap.height * scale).toInt().coerceAtLeast(1)
                            val page = document.startPage(PdfDocument.PageInfo.Builder(width, height, 1).create())
                            page.canvas.drawBitmap(bitmap, null, Rect(0, 0, width, height), Paint(Paint.FILTER_BITMAP_FLAG))
                            document.finishPage(page)
                            target.outputStream().use(document::writeTo)
                        } finally {
                            document.close()
                            bitmap.recycle()
                        }
                    }
                    labelPreview(target)
                }
            }
            // The session is checked again after the download, because it may have changed while
            // the request was running.
            if (current()) {
                preview = result
            } else {
                target.delete()
            }
        } catch (error: CancellationException) {
            target.delete()
            throw error
        } catch (caught: Exception) {
            target.delete()
            // Errors from a session that is no longer active are not shown.
            if (current()) {
                error = caught.userMessage("Kargo etiketi açılamadı.")
            }
        }
    }
    BackHandler(onBack = close)
    Scaffold(topBar = { PremiumTopBar("Kargo etiketi", close) }) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // With a preview, shows the print button and image. Without one, shows the progress
            // bar only while no error is pending.
            shown?.let { ready ->
                Button(
                    onClick = {
                        runCatching { printLabel(context, ready, "Kargo etiketi") }
                            .onFailure { error = "Yazdırma başlatılamadı." }
                    },
                ) { Text("Yazdır") }
                Image(
                    ready.bitmap.asImageBitmap(),
                    "Kargo etiketi",
                    Modifier.fillMaxWidth().weight(1f),
                )
            } ?: if (error == null) LinearProgressIndicator(Modifier.fillMaxWidth()) else Unit
            error?.let {
                Text(it, color = MaterialTheme.colorScheme.error)
                // Retry is offered only when no preview exists. A print failure leaves the shown
                // label in place.
                if (shown == null) TextButton(onClick = { retry++ }) { Text("Tekrar dene") }
            }
        }
    }
}
